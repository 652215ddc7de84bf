package com.facebook.login;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the login logger (R8 name r): keeps the events it logs, with their parameters. */
public final class r {
    public String c;
    private final List<String> events = new ArrayList<>();
    private final List<Bundle> parameters = new ArrayList<>();

    public synchronized void a(Bundle bundle, String eventName) {
        events.add(eventName);
        parameters.add(bundle);
    }

    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    public synchronized List<Bundle> getParameters() {
        return new ArrayList<>(parameters);
    }
}
