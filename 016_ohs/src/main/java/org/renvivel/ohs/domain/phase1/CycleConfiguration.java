/*
 * Groups the sets of settings that belong to one cycle configuration: properties, countries,
 * instruments, wavelength pairs, baselines, panels and verifiers, along with a single package
 * reference. Each getter hands out the live set, so a caller that adds to or removes from it
 * changes this object directly.
 */
package org.renvivel.ohs.domain.phase1;

import java.util.HashSet;
import java.util.Set;

public class CycleConfiguration {

	private Integer id;
	/**
	 * Most sets start out empty, so callers can iterate them at once. A setter replaces the
	 * reference wholesale and can put null in its place.
	 */
	private Set<Properties> properties = new HashSet<Properties>();
	private Set<CycleCountries> cycleCountries = new HashSet<CycleCountries>();
	private Set<OpcInstruments> interfInstruments = new HashSet<OpcInstruments>();
	private Set<LambdaCouple> lambdaCouples = new HashSet<LambdaCouple>();
	private Set<Baseline> baselines = new HashSet<Baseline>();
	/**
	 * Null until setEsoformPackage is called.
	 */
	private EsoformPackages esoformPackage;
	/**
	 * Unlike the sets around it, this one is not initialised. getPanels therefore returns null
	 * until setPanels has been called.
	 */
	private Set<OpcPanel> panels;
	private Set<Verifiers> verifiers = new HashSet<Verifiers>();
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Set<LambdaCouple> getLambdaCouples() {
		return lambdaCouples;
	}
	public void setLambdaCouples(Set<LambdaCouple> lambdaCouples) {
		this.lambdaCouples = lambdaCouples;
	}
	public Set<Baseline> getBaselines() {
		return baselines;
	}
	public void setBaselines(Set<Baseline> baselines) {
		this.baselines = baselines;
	}
	public Set<Properties> getProperties() {
		return properties;
	}
	public void setProperties(Set<Properties> properties) {
		this.properties = properties;
	}
	public Set<CycleCountries> getCycleCountries() {
		return cycleCountries;
	}
	public void setCycleCountries(Set<CycleCountries> cycleCountries) {
		this.cycleCountries = cycleCountries;
	}
	public EsoformPackages getEsoformPackage() {
		return esoformPackage;
	}
	public void setEsoformPackage(EsoformPackages esoformPackage) {
		this.esoformPackage = esoformPackage;
	}
	public Set<OpcInstruments> getInterfInstruments() {
		return interfInstruments;
	}
	public void setInterfInstruments(Set<OpcInstruments> interfInstruments) {
		this.interfInstruments = interfInstruments;
	}
	public Set<OpcPanel> getPanels() {
		return panels;
	}
	public void setPanels(Set<OpcPanel> panels) {
		this.panels = panels;
	}
	public Set<Verifiers> getVerifiers() {
		return verifiers;
	}
	public void setVerifiers(Set<Verifiers> verifiers) {
		this.verifiers = verifiers;
	}
	
}
