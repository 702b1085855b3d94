/*
 * Stand-in for Google+'s person model (play-services-plus, which no registry here serves), with
 * only the member the SDK calls; Plus.PeopleApi hands one out.
 */
package com.google.android.gms.plus.model.people;

public interface Person {
    String getId();
}
