// Stand-in for the ad service's ad types: the app asks only for a standard ad.
package ads;

public enum AdType {
    STANDARD
}
