package org.yb.perf_advisor.configs;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Holds information for connecting to machine in universe
 */
@JsonDeserialize(as = UniverseNodeConfig.class)
public interface UniverseNodeConfigInterface {

	/**
	 * Exposes only the IP and namespace. The SSH details stay on UniverseNodeConfig.
	 */
	String getNodePrivateIp();
	String getK8sNamespace();

}
