/*
 * Declares the package-private contract a password input view implements: showing or hiding its
 * text, reading, writing and clearing the password, reporting changes through GridPasswordView's
 * listener, and switching its PasswordType.
 */
package com.tg.component.edittext;

interface PasswordView {
    void togglePasswordVisibility();

    void setPasswordVisibility(boolean visible);

    void clearPassword();

    void setPassword(String password);

    String getPassWord();

    void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener listener);

    void setPasswordType(PasswordType passwordType);
}
