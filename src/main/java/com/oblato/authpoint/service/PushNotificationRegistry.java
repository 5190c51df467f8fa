/*
 * Keeps per-id notification state, a count plus an optional message and flag, in a process-wide
 * singleton, and tells registered observers when a count changes. Only setCount notifies
 * observers; setMessage and clearEntry update the entry silently. getTotal sums the counts of all
 * ids.
 */
package com.oblato.authpoint.service;

import java.util.ArrayList;
import java.util.HashMap;

public class PushNotificationRegistry {

    private static PushNotificationRegistry instance = null;

    /**
     * Observers are called in the order they were added, and adding the same observer twice makes
     * it run twice.
     */
    private ArrayList<ChangeObserver> listeners = new ArrayList<>();
    /**
     * An entry exists for an id only after a set or clear call for that id.
     */
    private HashMap<Integer, NotificationEntry> entries = new HashMap<>();

    private class NotificationEntry {
        private int count = 0;
        private String message = null;
        private boolean flag = false;

        public int getCount() {
            return count;
        }

        public String getMessage() {
            return message;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * An unknown id gets a fresh entry that is not yet stored, with count 0, no message and flag
     * false, so each caller must put it back into the map.
     */
    private NotificationEntry getEntry(Integer uuid) {

        if (entries.containsKey(uuid)) {
            return entries.get(uuid);
        } else {
            return new NotificationEntry();
        }
    }

    /**
     * static instance
     *
     * @return instance object
     */
    public static PushNotificationRegistry getInstance() {
        if (instance == null) {
            instance = new PushNotificationRegistry();
        }

        return instance;
    }

    /**
     * Observer interface
     */
    public interface ChangeObserver {
        void onChanged();
    }

    private void notifyObservers() {

        for (ChangeObserver observer : listeners) {
            observer.onChanged();
        }
    }

    /**
     * Unknown ids report 0 rather than null.
     */
    public Integer getCount(Integer uuid) {

        if (entries.containsKey(uuid)) {
            return entries.get(uuid).getCount();
        }

        return 0;
    }

    public String getMessage(Integer uuid) {
        if (entries.containsKey(uuid)) {
            return entries.get(uuid).getMessage();
        }

        return null;
    }

    /**
     * @return sum of the counts of all entries
     */
    public int getTotal() {

        int total = 0;

        for (NotificationEntry entry : entries.values()) {
            total += entry.getCount();
        }

        return total;
    }

    /**
     * add observer to inner collection
     *
     * @param listener predefined instance
     */
    public void addObserver(ChangeObserver listener) {
        listeners.add(listener);
    }

    /**
     * Sets the count; a count of zero or less clears the message unless the flag is set.
     */
    public void setCount(Integer uuid, int value) {

        NotificationEntry entry = getEntry(uuid);
        entry.setCount(value);

        // For example, setting 0 on an entry whose message was stored with flag true keeps that
        // message; with flag false the message becomes null.
        if (value <= 0)
            if (!entry.flag) {
                entry.setMessage(null);
            }

        entries.put(uuid, entry);

        notifyObservers();
    }

    /**
     * Writes the message and flag together, keeps the count and does not notify observers.
     */
    public void setMessage(Integer uuid, String message, boolean flag) {

        NotificationEntry entry = getEntry(uuid);
        entry.setMessage(message);
        entry.setFlag(flag);

        entries.put(uuid, entry);
    }

    public void clearEntry(Integer uuid) {
        // Keeps the count; for an unknown id this creates an entry with count 0.
        NotificationEntry entry = getEntry(uuid);
        entry.setMessage(null);
        entry.setFlag(false);

        entries.put(uuid, entry);
    }


    /**
     * remove observer from inner collection
     *
     * @param listener predefined instance
     */
    public void removeObserver(ChangeObserver listener) {
        listeners.remove(listener);
    }
}
