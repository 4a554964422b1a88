// Stand-in for the AppLovin MAX reward (only passed along).
package com.applovin.mediation;

public interface MaxReward {
}
