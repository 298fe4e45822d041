/*
 * Turns a parsed MAST model into ad tunnels keyed by start position in milliseconds. For each
 * trigger, buildAdTunnels takes the first start condition whose position resolves and whose nested
 * conditions hold. It then parses the VAST of each source into ads and merges ads that share a
 * start position into one tunnel. The case-insensitive string parsers throw
 * IllegalArgumentException, and the callers catch it, so unknown or malformed conditions are
 * skipped rather than fatal. endPosition from the base class must be set before building, since
 * start positions and duration checks compare against it.
 */
package com.cytevan.ads;

import com.cytevan.ads.mast.Condition;
import com.cytevan.ads.mast.Mast;
import com.cytevan.ads.mast.Source;
import com.cytevan.ads.mast.Trigger;
import com.cytevan.ads.vast.Vast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class MastAdTunnelBuilder extends BaseAdTunnelBuilder<Mast> {

	// Max recursive depth when reading conditions
	private int maxDepth = 5;

	public MastAdTunnelBuilder(AdsController controller, AdsValueParser valueParser) {
		super(controller, valueParser);
	}
	
	/**
	 * Throws for null or for anything other than OnItemStart or OnItemEnd, compared ignoring case.
	 */
	private ConditionEvent parseConditionEvent(String event) {
		if (event == null)
			throw new IllegalArgumentException("Null condition event");
		if (event.equalsIgnoreCase("OnItemStart"))
			return ConditionEvent.OnItemStart;
		if (event.equalsIgnoreCase("OnItemEnd"))
			return ConditionEvent.OnItemEnd;
		throw new IllegalArgumentException("Unsupported condition event '" + event + "'");
	}

	/**
	 * Returns TRUE when every child holds or cannot be read, FALSE at the first child that fails,
	 * and null for a null container or when depth exceeds maxDepth. A condition with no children
	 * gives TRUE, and with maxDepth 5 the depths 0 through 5 are evaluated.
	 */
	private Boolean evaluateConditions(Condition container, int depth) {
		Boolean result = Boolean.TRUE;
		if (container == null)
			result = null;
		else {
			List<Condition> conditions = container.getSubConditions();
			if (conditions != null && !conditions.isEmpty()) {
				if (depth > maxDepth)
					result = null;
				else {
					// All conditions must be met
					for (Condition condition : conditions) {
						Boolean conditionResult = null;
						try {
							ConditionType conditionType = parseConditionType(condition.getType());
							// Only Duration property conditions are evaluated. Event conditions,
							// Position properties and unparsable ones leave conditionResult null,
							// which counts as neither pass nor fail.
							if (conditionType == ConditionType.Property) {
								ConditionProperty conditionProperty = parseConditionProperty(condition.getName());
								if (conditionProperty == ConditionProperty.Duration) {
									ConditionOperator conditionOperator = parseConditionOperator(condition.getOperator());
									// The value is compared with endPosition. For example, GEQ
									// with "30" passes when endPosition is 30000 or more.
									long value = valueParser.parseDuration(condition.getValue());
									boolean evaluate;
									switch (conditionOperator) {
									case EQ:
										evaluate = (endPosition == value);
										break;
									case NEQ:
										evaluate = (endPosition != value);
										break;
									case GTR:
										evaluate = (endPosition > value);
										break;
									case GEQ:
										evaluate = (endPosition >= value);
										break;
									case LT:
										evaluate = (endPosition < value);
										break;
									case LEQ:
										evaluate = (endPosition <= value);
										break;
									case MOD:
										// The value > 0 check guards against a zero divisor. For
										// example, "10" with endPosition 60000 gives 60000 % 10000
										// == 0, which is true.
										evaluate = (value > 0 && endPosition % value == 0);
										break;
									default:
										evaluate = false;
										break;
									}
									conditionResult = evaluate;
								}
							}
						} catch (IllegalArgumentException e) {
							// Ignore
						}
						// A passing condition must also pass its own children. A null coming back
						// from a deeper level counts as not failing.
						if (conditionResult != null && conditionResult)
							conditionResult = evaluateConditions(condition, depth + 1);
						if (conditionResult != null && !conditionResult) {
							result = false;
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Operator names are matched ignoring case, and null or unknown ones throw.
	 */
	private ConditionOperator parseConditionOperator(String operator) {
		if (operator == null)
			throw new IllegalArgumentException("Null condition operator");
		if (operator.equalsIgnoreCase("EQ"))
			return ConditionOperator.EQ;
		if (operator.equalsIgnoreCase("NEQ"))
			return ConditionOperator.NEQ;
		if (operator.equalsIgnoreCase("GTR"))
			return ConditionOperator.GTR;
		if (operator.equalsIgnoreCase("GEQ"))
			return ConditionOperator.GEQ;
		if (operator.equalsIgnoreCase("LT"))
			return ConditionOperator.LT;
		if (operator.equalsIgnoreCase("LEQ"))
			return ConditionOperator.LEQ;
		if (operator.equalsIgnoreCase("MOD"))
			return ConditionOperator.MOD;
		throw new IllegalArgumentException("Unsupported condition operator '" + operator + "'");
	}

	/**
	 * Property names are matched ignoring case, and null or unknown ones throw.
	 */
	private ConditionProperty parseConditionProperty(String property) {
		if (property == null)
			throw new IllegalArgumentException("Null condition property");
		if (property.equalsIgnoreCase("Position"))
			return ConditionProperty.Position;
		if (property.equalsIgnoreCase("Duration"))
			return ConditionProperty.Duration;
		throw new IllegalArgumentException("Unsupported condition property '" + property + "'");
	}

	/**
	 * Type names are matched ignoring case, and null or unknown ones throw.
	 */
	private ConditionType parseConditionType(String type) {
		if (type == null)
			throw new IllegalArgumentException("Null condition type");
		if (type.equalsIgnoreCase("event"))
			return ConditionType.Event;
		if (type.equalsIgnoreCase("property"))
			return ConditionType.Property;
		throw new IllegalArgumentException("Unsupported condition type '" + type + "'");
	}

	/**
	 * Returns null when the MAST has no triggers. Otherwise it returns a TreeMap, so tunnels
	 * iterate in ascending start position.
	 */
	Map<Long, AdTunnel> buildAdTunnels(Mast mast) {
		Map<Long, AdTunnel> tunnels = null;
		List<Trigger> triggers = mast.getTriggers();
		if (triggers != null && !triggers.isEmpty()) {
			tunnels = new TreeMap<Long, AdTunnel>();
			for (Trigger trigger : triggers) {
				List<Source> sources = trigger.getSources();
				if (sources != null && !sources.isEmpty()) {
					Long startPosition = null;
					List<Condition> startConditions = trigger.getStartConditions();
					// Each start condition proposes a candidate position. The candidate is kept
					// only if evaluateConditions on that same condition returns TRUE; otherwise it
					// is cleared and the next condition is tried.
					if (startConditions != null && !startConditions.isEmpty()) {
						// Look for the first condition that is met
						for (Condition condition : startConditions) {
							// NumberFormatException from parseDuration is an
							// IllegalArgumentException, so a bad value is caught here just like an
							// unknown name.
							try {
								ConditionType conditionType = parseConditionType(condition.getType());
								if (conditionType == ConditionType.Event) {
									ConditionEvent conditionEvent = parseConditionEvent(condition.getName());
									if (conditionEvent == ConditionEvent.OnItemStart)
										startPosition = 0L;
									else if (conditionEvent == ConditionEvent.OnItemEnd)
										startPosition = endPosition;
								} else if (conditionType == ConditionType.Property) {
									ConditionProperty conditionProperty = parseConditionProperty(condition.getName());
									if (conditionProperty == ConditionProperty.Position) {
										// Positions are clamped to endPosition. For example, "90"
										// with endPosition 60000 gives 90000, which becomes 60000
										// and so an ENDROLL tunnel.
										startPosition = valueParser.parseDuration(condition.getValue());
										if (startPosition > endPosition)
											startPosition = endPosition;
									}
								}
							} catch (IllegalArgumentException e) {
								// Ignore
							}
							if (startPosition != null && evaluateConditions(condition, 0).equals(Boolean.TRUE))
								break;
							startPosition = null;
						}
					}
					// A trigger with no satisfied start condition adds no tunnel.
					if (startPosition == null)
						continue;
					List<Ad> ads = new ArrayList<Ad>();
					for (Source source : sources) {
						Vast vast = source.getVast();
						if (vast == null)
							continue;
						// Container type and id are set on the shared parser before every parse,
						// so it is configured for this MAST each time.
						adParser.setContainerType(Ad.ContainerType.MAST);
						adParser.setContainerId(mast.getUrl());
						List<Ad> result = adParser.parse(vast);
						// When enabled, a single source that yields no ads drops the whole
						// trigger. When disabled, empty sources are skipped and the others still
						// contribute.
						if (result == null || result.isEmpty()) {
							if (enabled) {
								ads = null;
								break;
							} else
								continue;
						}
						ads.addAll(result);
					}
					if (ads == null || ads.isEmpty())
						continue;
					// Triggers with the same start position share one tunnel: later ads are
					// appended to the first trigger's list.
					if (tunnels.containsKey(startPosition)) {
						tunnels.get(startPosition).getAdList().addAll(ads);
					} else {
						AdTunnel adTunnel = new AdTunnel();
						adTunnel.setStartPosition(startPosition);
						// The type is fixed when the first trigger at this position creates the
						// tunnel.
						adTunnel.setType(resolveTunnelType(startPosition));
						adTunnel.setAdList(ads);
						tunnels.put(startPosition, adTunnel);
					}
				}
			}
		}
		return tunnels;
	}

	/**
	 * Operators for Duration comparisons against endPosition; MOD is a divisibility test.
	 */
	enum ConditionOperator {
		EQ, NEQ, GTR, GEQ, LT, LEQ, MOD
	};

	enum ConditionProperty {
		Duration, Position
	};

	enum ConditionEvent {
		OnItemStart, OnItemEnd
	};

	enum ConditionType {
		Event, Property
	};

}
