/* Stand-in (stubs/) for the consent library's com.sourcepoint.cmplibrary.model.exposed.SPConsents (library not
   served): the user's consents. The stand-in never asks the user, so the consents it reports hold nothing. */
package com.sourcepoint.cmplibrary.model.exposed;

public final class SPConsents {
}
