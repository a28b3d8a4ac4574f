// Stand-in for the GreedyGame ad SDK (an ad service, not rebuilt): the placeholder ad never fails.
package com.greedygame.core.models.general;

public enum AdErrors {
}
