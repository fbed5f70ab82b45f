// Stand-in for Google+'s Person model (com.google.android.gms.plus.model.people), which is not
// served on Maven Central and needs Google's sign-in service. Written from the app's calls.
package com.google.android.gms.plus.model.people;

public interface Person {
    String getDisplayName();
}
