/* Stand-in (stubs/) for the consent library's com.sourcepoint.cmplibrary.model.ConsentAction (library not served):
   a type in SpClient.onAction; the stand-in shows no message, so there is never a user action. */
package com.sourcepoint.cmplibrary.model;

public interface ConsentAction {
}
