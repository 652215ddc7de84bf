package com.bradero.ghsdk.reflection.tasks;

/**
 * Receives the outcome of a Play services task reached by reflection: its result when it
 * succeeded, its exception when it failed.
 */
public interface IOnCompleteListener
{
    <T> void onComplete(boolean successful, T result, Exception exception);
}
