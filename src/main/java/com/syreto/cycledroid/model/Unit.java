/*
 * Holds the unit enums the model uses and converts values between units of one kind. For each
 * kind, a private baseRate gives a unit's size in a fixed base unit: meter, percent, msec, kcal,
 * msec per meter, watt, m/s, liter or gram. Every convert method multiplies by the source rate and
 * divides by the target rate. The Float versions pass null through, while the double overloads
 * cover only altitude, distance and speed. An enum constant a table does not list reaches the
 * default branch and throws IllegalArgumentException.
 */
package com.syreto.cycledroid.model;

public class Unit {

	public enum Altitude {
		M, KM, FT, MI, NMI
	}

	public enum Angle {
		DEGREE, PERCENT
	}

	public enum Distance {
		M, KM, FT, MI, NMI
	}

	public enum Duration {
		S, MS
	}

	public enum Energy {
		KCAL
	}

	public enum Pace {
		S_PER_KM, S_PER_MI, S_PER_NMI, MS_PER_M, MS_PER_FT
	}

	public enum Power {
		W, HP
	}

	public enum Speed {
		MS, KMH, FTS, MPH, KN
	}

	public enum Volume {
		L, GAL
	}

	public enum Weight {
		G, OZ
	}

	/**
	 * Return rate between 1 meter and given altitude unit. E.g. 1 kilometer = 1000 meters.
	 */
	private static float baseRate(Altitude unit) {
		// The factors are the same as in the Distance table below, all in meters per unit, so 2 KM
		// becomes 2000 M.
		float result;
		switch (unit) {
			case M:
				result = 1.f;
				break;
			case KM:
				result = 1000.f;
				break;
			case FT:
				result = 0.3048f;
				break;
			case MI:
				result = 1609.344f;
				break;
			case NMI:
				result = 1852.f;
				break;
			default:
				throw new IllegalArgumentException("Cannot convert altitude from/to unit " + unit
						+ ".");
		}
		return result;
	}

	/**
	 * Return rate between 1 percent and given angle unit. E.g. 1 percent = 0.9 degree.
	 */
	private static float baseRate(Angle unit) {
		float result;
		switch (unit) {
			case DEGREE:
				// Linear, not trigonometric: 9 degrees to PERCENT is 9 × 10/9 / 1 = 10.
				result = 10.f / 9.f;
				break;
			case PERCENT:
				result = 1.f;
				break;
			default:
				throw new IllegalArgumentException("Cannot convert angle from/to unit " + unit
						+ ".");
		}
		return result;
	}

	/**
	 * Return rate between 1 meter and given distance unit. E.g. 1 kilometer = 1000 meters.
	 */
	private static float baseRate(Distance unit) {
		float result;
		switch (unit) {
			case M:
				result = 1.f;
				break;
			case KM:
				result = 1000.f;
				break;
			case FT:
				result = 0.3048f;
				break;
			case MI:
				result = 1609.344f;
				break;
			case NMI:
				result = 1852.f;
				break;
			default:
				throw new IllegalArgumentException("Cannot convert distance from/to unit " + unit
						+ ".");
		}
		return result;
	}

	/**
	 * Return rate between 1 msec and given duration unit. E.g. 1 sec = 1000 msec.
	 */
	private static float baseRate(Duration unit) {
		switch (unit) {
			case S:
				// Base is msec, so 2 S to MS is 2 × 1000 / 1 = 2000.
				return 1000.f;
			case MS:
				return 1.f;
			default:
				throw new IllegalArgumentException("Cannot convert duration from/to unit " + unit
						+ ".");
		}
	}

	/**
	 * Return rate between 1 KCAL and given energy unit.
	 */
	private static float baseRate(Energy unit) {
		switch (unit) {
			case KCAL:
				return 1.f;
			default:
				throw new IllegalArgumentException("Cannot convert energy from/to unit " + unit
						+ ".");
		}
	}

	/**
	 * Return rate between 1 msec/m (equal to 1 sec/km) and given pace unit.
	 */
	private static float baseRate(Pace unit) {
		float result;
		switch (unit) {
			case MS_PER_M:
				result = 1.f;
				break;
			case MS_PER_FT:
				// One foot is 0.3048 m, so 1 ms per foot equals 1 / 0.3048 ≈ 3.281 ms per meter.
				result = 1.f / Unit.baseRate(Distance.FT);
				break;
			case S_PER_KM:
				result = 1.f;
				break;
			case S_PER_MI:
				// 1 s per mile is 1000 ms over 1609.344 m, about 0.6214 ms/m, so 300 S_PER_KM
				// converts to 300 / 0.6214 ≈ 482.8 S_PER_MI.
				result = 1000.f / Unit.baseRate(Distance.MI);
				break;
			case S_PER_NMI:
				// Same as per mile, with 1852 m: 1000 / 1852 ≈ 0.54.
				result = 1000.f / Unit.baseRate(Distance.NMI);
				break;
			default:
				throw new IllegalArgumentException("Cannot convert pace from/to unit " + unit + ".");
		}
		return result;
	}

	/**
	 * Return rate between 1 Watt and given power unit. E.g. 1 HP = 735.5 W.
	 */
	private static float baseRate(Power unit) {
		float result;
		switch (unit) {
			case W:
				result = 1.f;
				break;
			case HP:
				// Metric horsepower, so 200 W converts to 200 / 735.4988 ≈ 0.272 HP.
				result = 735.4988f;
				break;
			default:
				throw new IllegalArgumentException("Cannot convert power from/to unit " + unit
						+ ".");
		}
		return result;
	}

	/**
	 * Return rate between 1 M/S and given speed unit. E. g. 1 KMH = ca. 0.28 m/s.
	 */
	private static float baseRate(Speed unit) {
		float result;
		switch (unit) {
			case MS:
				result = 1.f;
				break;
			case KMH:
				// This is 1 / 3.6, so 10 m/s converts to 10 / 0.2777778 = 36 KMH.
				result = 0.2777778f;
				break;
			case FTS:
				// One foot per second, the same factor as FT in the Distance table.
				result = 0.3048f;
				break;
			case MPH:
				// 1609.344 m per 3600 s.
				result = 0.44704002f;
				break;
			case KN:
				// 1852 m per 3600 s.
				result = 0.514444f;
				break;
			default:
				throw new IllegalArgumentException("Cannot convert speed from/to unit " + unit
						+ ".");
		}
		return result;
	}

	/**
	 * Return rate between 1 L and given volume unit. E.g. 1 GAL = 3.785 L.
	 */
	private static float baseRate(Volume unit) {
		float result;
		switch (unit) {
			case L:
				result = 1.f;
				break;
			case GAL:
				// US liquid gallon, so 10 L converts to 10 / 3.7854118 ≈ 2.64 GAL.
				result = 3.7854118f;
				break;
			default:
				throw new IllegalArgumentException("Cannot convert volume from/to unit " + unit
						+ ".");
		}
		return result;
	}

	/**
	 * Return rate between 1 gram and given weight unit. E.g. 1 ounce = 28.35 grams.
	 */
	private static float baseRate(Weight unit) {
		float result;
		switch (unit) {
			case G:
				result = 1.f;
				break;
			case OZ:
				// Avoirdupois ounce, so 100 G converts to 100 / 28.349524 ≈ 3.53 OZ.
				result = 28.349524f;
				break;
			default:
				throw new IllegalArgumentException("Cannot convert weight from/to unit " + unit
						+ ".");
		}
		return result;
	}

	public static Float convertAltitude(Float value, Altitude fromUnit, Altitude toUnit) {
		// 500 M to FT is 500 × 1 / 0.3048 ≈ 1640.4. With the same unit on both sides, the value
		// comes back unchanged up to float rounding.
		return value == null ? null : value * baseRate(fromUnit) / baseRate(toUnit);
	}

	public static Float convertAngle(Float value, Angle fromUnit, Angle toUnit) {
		return value == null ? null : value * baseRate(fromUnit) / baseRate(toUnit);
	}

	public static Float convertDistance(Float value, Distance fromUnit, Distance toUnit) {
		return value == null ? null : value * baseRate(fromUnit) / baseRate(toUnit);
	}

	public static Float convertDuration(Float value, Duration fromUnit, Duration toUnit) {
		// HealthCalculator uses this to turn trip time into seconds: 60000 MS to S is 60000 × 1 /
		// 1000 = 60.
		return value == null ? null : value * baseRate(fromUnit) / baseRate(toUnit);
	}

	public static Float convertEnergy(Float value, Energy fromUnit, Energy toUnit) {
		return value == null ? null : value * baseRate(fromUnit) / baseRate(toUnit);
	}

	public static Float convertPace(Float value, Pace fromUnit, Pace toUnit) {
		// Both rates are msec per meter, so ms/m and s/km pass through each other unchanged.
		return value == null ? null : value * baseRate(fromUnit) / baseRate(toUnit);
	}

	public static Float convertSpeed(Float value, Speed fromUnit, Speed toUnit) {
		return value == null ? null : value * baseRate(fromUnit) / baseRate(toUnit);
	}

	public static Float convertPower(Float value, Power fromUnit, Power toUnit) {
		return value == null ? null : value * baseRate(fromUnit) / baseRate(toUnit);
	}

	public static Float convertVolume(Float value, Volume fromUnit, Volume toUnit) {
		return value == null ? null : value * baseRate(fromUnit) / baseRate(toUnit);
	}

	public static Float convertWeight(Float value, Weight fromUnit, Weight toUnit) {
		return value == null ? null : value * baseRate(fromUnit) / baseRate(toUnit);
	}

	public static double convert(double value, Altitude fromUnit, Altitude toUnit) {
		// There is no null handling here, and the float rates are widened to double before the
		// arithmetic.
		return value * baseRate(fromUnit) / baseRate(toUnit);
	}

	public static double convert(double value, Distance fromUnit, Distance toUnit) {
		return value * baseRate(fromUnit) / baseRate(toUnit);
	}

	public static double convert(double value, Speed fromUnit, Speed toUnit) {
		return value * baseRate(fromUnit) / baseRate(toUnit);
	}
}
