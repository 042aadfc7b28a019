// Stand-in for com.google.firebase.auth.AuthResult (Firebase Authentication), which no registry
// serves: the result of a successful sign-up or sign-in.
package com.google.firebase.auth;

public class AuthResult {
    AuthResult() {
    }
}
