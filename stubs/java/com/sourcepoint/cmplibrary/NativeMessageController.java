/* Stand-in (stubs/) for the consent library's com.sourcepoint.cmplibrary.NativeMessageController (library not
   served): a type in SpClient.onNativeMessageReady; the stand-in shows no native message, so it has no members. */
package com.sourcepoint.cmplibrary;

public interface NativeMessageController {
}
