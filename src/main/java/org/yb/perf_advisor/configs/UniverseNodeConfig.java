/*
 * Immutable holder of the details for reaching one node: nodeUser, nodePrivateIp, sshPort,
 * nodeAccessKeyPath, nodeName and k8sNamespace. Jackson builds it through the Lombok builder and
 * ignores unknown keys. Code that holds it as UniverseNodeConfigInterface sees only the private IP
 * and the namespace.
 */
package org.yb.perf_advisor.configs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/**
 * The class <code>UniverseNodeConfig</code> holds information for connecting to
 * machine in universe
 */
@Builder
@Value
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = UniverseNodeConfig.UniverseNodeConfigBuilder.class)
public class UniverseNodeConfig implements UniverseNodeConfigInterface{
	@JsonProperty
	String nodeUser;

	@JsonProperty
	String nodePrivateIp;

	/**
	 * Because the port is a primitive, a config whose JSON lacks sshPort is built with port 0
	 * rather than null.
	 */
	@JsonProperty
	int sshPort;

	@JsonProperty
	String nodeAccessKeyPath;

	@JsonProperty
	String nodeName;

	@JsonProperty
	String k8sNamespace;

	/**
	 * The empty prefix lets Jackson call builder methods named exactly like the JSON keys, so
	 * "sshPort" goes to sshPort(int). Unknown keys are skipped here as well.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	@JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
	public static class UniverseNodeConfigBuilder {
	}
}
