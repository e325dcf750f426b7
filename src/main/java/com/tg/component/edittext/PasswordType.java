/*
 * Enumerates the four password input kinds accepted by PasswordView.setPasswordType.
 */
package com.tg.component.edittext;

public enum PasswordType {
    NUMBER, TEXT, TEXTVISIBLE, TEXTWEB
}
