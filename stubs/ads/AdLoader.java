// Stand-in for the ad service: it loads and shows no ad, and only lets StartApp build and release
// its loader.
package ads;

import android.app.Activity;

public class AdLoader {

    public static Builder builder() {
        return new Builder();
    }

    public void release(Activity activity) {
    }

    public static class Builder {
        public Builder withType(AdType type) {
            return this;
        }

        public AdLoader build(Activity activity) {
            return new AdLoader();
        }
    }
}
