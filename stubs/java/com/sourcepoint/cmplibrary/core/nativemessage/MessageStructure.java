/* Stand-in (stubs/) for the consent library's com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure
   (library not served): a type in SpClient.onNativeMessageReady; the stand-in shows no native message. */
package com.sourcepoint.cmplibrary.core.nativemessage;

public final class MessageStructure {
}
