// Stand-in for the User Messaging Platform SDK, which no registry here serves.
package com.google.android.ump;

/** An error of the consent form; carries nothing here. */
public class FormError {
}
