/*
 * Stand-in of the robot's services: a binder whose process can die. An in-process binder never
 * dies by itself, so the stand-ins whose death the SDK handles keep their own death recipients.
 */
package com.minonix.host;

import android.os.IBinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

interface Mortal {

    void die();

    /**
     * What a mortal binder delegates linkToDeath, unlinkToDeath, isBinderAlive and pingBinder to.
     */
    final class Life {
        private final List<IBinder.DeathRecipient> mRecipients = new CopyOnWriteArrayList<>();
        private volatile boolean mAlive = true;

        /**
         * After die(), a recipient is still added here and never called, whereas Android's
         * linkToDeath throws for a binder that has died.
         */
        void link(IBinder.DeathRecipient recipient) {
            mRecipients.add(recipient);
        }

        boolean unlink(IBinder.DeathRecipient recipient) {
            return mRecipients.remove(recipient);
        }

        boolean alive() {
            return mAlive;
        }

        void die() {
            mAlive = false;
            for (IBinder.DeathRecipient recipient : mRecipients) {
                recipient.binderDied();
            }
            mRecipients.clear();
        }
    }
}
