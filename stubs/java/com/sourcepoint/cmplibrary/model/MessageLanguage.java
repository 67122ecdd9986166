/* Stand-in (stubs/) for the consent library's com.sourcepoint.cmplibrary.model.MessageLanguage (library not
   served): the language of the consent message; only the one the app sets. */
package com.sourcepoint.cmplibrary.model;

public enum MessageLanguage {
    ENGLISH
}
