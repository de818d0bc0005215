/* Stand-in for the Facebook Audience Network SDK's Ad (any ad object handed to listeners). */
package com.facebook.ads;

public interface Ad {
}
