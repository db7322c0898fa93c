/*
 * Writes a value to a Firebase reference chosen by a subclass, either the subclass's own send
 * object or one the caller passes. An optional callback runs when the write succeeds.
 */
package com.talmelin.pixelart.lib.data_source.sender;

import com.google.firebase.database.DatabaseReference;

public abstract class Sender {

    public abstract DatabaseReference getReference();

    public abstract Object getSendObject();

    public void send() {
        getReference().setValue(getSendObject());
    }

    public void send(final OnSendListener listener) {
        // The listener fires only when the task succeeds and a listener was given.
        getReference().setValue(getSendObject()).addOnCompleteListener(task -> {
            if (listener != null && task.isSuccessful()) {
                listener.onSended();
            }
        });
    }

    public void send(Object object) {
        getReference().setValue(object);
    }

    public void send(Object object, final OnSendListener listener) {
        getReference().setValue(object).addOnCompleteListener(task -> {
            if (listener != null && task.isSuccessful()) {
                listener.onSended();
            }
        });
    }

}
