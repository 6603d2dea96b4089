// Stand-in for the AnyThink ad SDK's ATInitConfig (not served by any registry here): the ad
// networks' start-up settings, of which this build has none.
package com.anythink.core.api;

public interface ATInitConfig {
}
