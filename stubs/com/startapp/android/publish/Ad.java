// Stand-in for the StartApp ad SDK (not rebuilt here): an ad as the listener receives it.
package com.startapp.android.publish;

public class Ad {
}
