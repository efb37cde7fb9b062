package org.yb.perf_advisor.configs;

/**
 * Holds information for connecting to machine in universe
 */
public interface UniverseNodeConfigInterface {

	/**
	 * Exposes only the IP and namespace. The SSH details stay on UniverseNodeConfig.
	 */
	String getNodePrivateIp();
	String getK8sNamespace();

}
