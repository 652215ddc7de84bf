package com.facebook.login;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the login logger (R8 name r): keeps the names of the events it logs. */
public final class r {
    public String c;
    private final List<String> events = new ArrayList<>();

    public synchronized void a(Bundle bundle, String eventName) {
        events.add(eventName);
    }

    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
