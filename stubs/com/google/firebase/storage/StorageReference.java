// Stand-in for com.google.firebase.storage.StorageReference (Firebase Storage), which no registry
// serves. The app only declares a field of this type and never makes or uses one.
package com.google.firebase.storage;

public class StorageReference {
    StorageReference() {
    }
}
