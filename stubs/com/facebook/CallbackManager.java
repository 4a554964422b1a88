// Stand-in for the Facebook SDK's CallbackManager. The stand-in login opens no screen and answers
// its registered callback itself, so no activity result belongs to the SDK here.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** Returns true when the result was the SDK's and was handled. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
