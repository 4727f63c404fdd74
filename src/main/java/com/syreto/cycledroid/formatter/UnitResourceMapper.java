/*
 * Maps each model unit enum to the Android string resource id of that unit's abbreviation, with
 * one nested mapper per unit kind, each implementing ResourceMapper for its own enum. A caller
 * gets a mapper through its static getInstance and passes a unit value to getResource. The int
 * that comes back is an R.string id to be resolved against resources, not the text itself. Each
 * mapper keeps its instance only behind a WeakReference, so it can be rebuilt on a later call
 * after it has been collected. A unit value without a matching case ends in
 * IllegalArgumentException.
 */
package com.syreto.cycledroid.formatter;

import com.syreto.cycledroid.R;
import com.syreto.cycledroid.mapper.ResourceMapper;
import com.syreto.cycledroid.model.Unit;

import java.lang.ref.WeakReference;

/**
 * Package-private and final with a private constructor, so it is never instantiated and serves
 * only as a holder for the nested mappers below.
 */
final class UnitResourceMapper {

    private UnitResourceMapper() {
        // Not allowed to instantiate
    }

    public static final class AltitudeMapper implements ResourceMapper<Unit.Altitude> {
        private AltitudeMapper() {
            // Single instance allowed
        }

        /**
         * Starts as an empty WeakReference, so the first getInstance call always builds a mapper.
         * Because the reference is weak, the garbage collector may clear it once no caller holds
         * the mapper, and the next call then creates a new object. Callers should therefore not
         * rely on object identity across calls.
         */
        private static WeakReference<AltitudeMapper> instance = new WeakReference<>(null);

        public static AltitudeMapper getInstance() {
            // The referent is read once into a local so that the null check and the return use the
            // same object. Calling instance.get() again for the return could yield null if the
            // collector cleared the reference between the two reads.
            AltitudeMapper reference = instance.get();
            if (reference == null) {
                reference = new AltitudeMapper();
                // The new mapper is held strongly by the local until it is returned, so the fresh
                // WeakReference cannot be cleared before the caller receives it.
                instance = new WeakReference<>(reference);
            }
            return reference;
        }

        @Override
        public int getResource(Unit.Altitude unit) {
            // A switch on an enum dereferences its argument, so a null unit throws
            // NullPointerException before any case is tried, not the IllegalArgumentException
            // below.
            switch (unit) {
                case M:
                    return R.string.unit_altitude_m_abbr;
                case KM:
                    return R.string.unit_altitude_km_abbr;
                case FT:
                    return R.string.unit_altitude_ft_abbr;
                case MI:
                    return R.string.unit_altitude_mi_abbr;
                case NMI:
                    return R.string.unit_altitude_nmi_abbr;
                // Reached only by constants that have no case here. A constant added to
                // Unit.Altitude without a new case compiles fine but makes this method throw at
                // run time.
                default:
                    throw new IllegalArgumentException("Altitude unit " + unit + " is not supported.");
            }
        }
    }

    public static final class AngleMapper implements ResourceMapper<Unit.Angle> {
        private AngleMapper() {
            // Single instance allowed
        }

        private static WeakReference<AngleMapper> instance = new WeakReference<>(null);

        public static AngleMapper getInstance() {
            AngleMapper reference = instance.get();
            if (reference == null) {
                reference = new AngleMapper();
                instance = new WeakReference<>(reference);
            }
            return reference;
        }

        @Override
        public int getResource(Unit.Angle unit) {
            // Only DEGREE and PERCENT have abbreviations. Any other Unit.Angle constant falls to
            // the default and throws.
            switch (unit) {
                case DEGREE:
                    return R.string.unit_angle_degree_abbr;
                case PERCENT:
                    return R.string.unit_angle_percent_abbr;
                default:
                    throw new IllegalArgumentException("Angle unit " + unit + " is not supported.");
            }
        }
    }

    public static final class DistanceMapper implements ResourceMapper<Unit.Distance> {
        private DistanceMapper() {
            // Single instance allowed
        }

        private static WeakReference<DistanceMapper> instance = new WeakReference<>(null);

        public static DistanceMapper getInstance() {
            DistanceMapper reference = instance.get();
            if (reference == null) {
                reference = new DistanceMapper();
                instance = new WeakReference<>(reference);
            }
            return reference;
        }

        @Override
        public int getResource(Unit.Distance unit) {
            // Uses the same five constant names as the altitude mapper but returns separate
            // unit_distance resources, so the two kinds of abbreviation can be worded
            // independently.
            switch (unit) {
                case M:
                    return R.string.unit_distance_m_abbr;
                case KM:
                    return R.string.unit_distance_km_abbr;
                case FT:
                    return R.string.unit_distance_ft_abbr;
                case MI:
                    return R.string.unit_distance_mi_abbr;
                case NMI:
                    return R.string.unit_distance_nmi_abbr;
                default:
                    throw new IllegalArgumentException("Distance unit " + unit + " is not supported.");
            }
        }
    }

    public static final class EnergyMapper implements ResourceMapper<Unit.Energy> {
        private EnergyMapper() {
            // Single instance allowed
        }

        private static WeakReference<EnergyMapper> instance = new WeakReference<>(null);

        public static EnergyMapper getInstance() {
            EnergyMapper reference = instance.get();
            if (reference == null) {
                reference = new EnergyMapper();
                instance = new WeakReference<>(reference);
            }
            return reference;
        }

        @Override
        public int getResource(Unit.Energy unit) {
            // KCAL is the only case, so any other Unit.Energy constant reaches the default and
            // throws.
            switch (unit) {
                case KCAL:
                    return R.string.unit_energy_kcal_abbr;
                default:
                    throw new IllegalArgumentException("Energy unit " + unit + " is not supported.");
            }
        }
    }

    public static final class PaceMapper implements ResourceMapper<Unit.Pace> {
        private PaceMapper() {
            // Single instance allowed
        }

        private static WeakReference<PaceMapper> instance = new WeakReference<>(null);

        public static PaceMapper getInstance() {
            PaceMapper reference = instance.get();
            if (reference == null) {
                reference = new PaceMapper();
                instance = new WeakReference<>(reference);
            }
            return reference;
        }

        @Override
        public int getResource(Unit.Pace unit) {
            // The resource names keep only the distance part of the pace unit, so seconds-based
            // and millisecond-based constants are not told apart by name. For example, S_PER_KM
            // returns unit_pace_tpkm_abbr and MS_PER_M returns unit_pace_tpm_abbr.
            switch (unit) {
                case S_PER_KM:
                    return R.string.unit_pace_tpkm_abbr;
                case S_PER_MI:
                    return R.string.unit_pace_tpmi_abbr;
                case S_PER_NMI:
                    return R.string.unit_pace_tpnmi_abbr;
                case MS_PER_M:
                    return R.string.unit_pace_tpm_abbr;
                case MS_PER_FT:
                    return R.string.unit_pace_tpft_abbr;
                default:
                    throw new IllegalArgumentException("Pace unit " + unit + " is not supported.");
            }
        }
    }

    public static final class PowerMapper implements ResourceMapper<Unit.Power> {
        private PowerMapper() {
            // Single instance allowed
        }

        private static WeakReference<PowerMapper> instance = new WeakReference<>(null);

        public static PowerMapper getInstance() {
            PowerMapper reference = instance.get();
            if (reference == null) {
                reference = new PowerMapper();
                instance = new WeakReference<>(reference);
            }
            return reference;
        }

        @Override
        public int getResource(Unit.Power unit) {
            // Has no switch, so every argument ends in IllegalArgumentException. That includes
            // null: string concatenation renders it as "null", so the message reads "Power unit
            // null is not supported." instead of a NullPointerException being raised.
            throw new IllegalArgumentException("Power unit " + unit + " is not supported.");
        }
    }

    public static final class SpeedMapper implements ResourceMapper<Unit.Speed> {
        private SpeedMapper() {
            // Single instance allowed
        }

        private static WeakReference<SpeedMapper> instance = new WeakReference<>(null);

        public static SpeedMapper getInstance() {
            SpeedMapper reference = instance.get();
            if (reference == null) {
                reference = new SpeedMapper();
                instance = new WeakReference<>(reference);
            }
            return reference;
        }

        @Override
        public int getResource(Unit.Speed unit) {
            // Five speed constants map one-to-one to unit_speed resources. For example, KMH
            // returns unit_speed_kmh_abbr, and a constant without a case reaches the default and
            // throws.
            switch (unit) {
                case MS:
                    return R.string.unit_speed_ms_abbr;
                case KMH:
                    return R.string.unit_speed_kmh_abbr;
                case FTS:
                    return R.string.unit_speed_fts_abbr;
                case MPH:
                    return R.string.unit_speed_mph_abbr;
                case KN:
                    return R.string.unit_speed_kn_abbr;
                default:
                    throw new IllegalArgumentException("Speed unit " + unit + " is not supported.");
            }
        }
    }

    public static final class VolumeMapper implements ResourceMapper<Unit.Volume> {
        private VolumeMapper() {
            // Single instance allowed
        }

        private static WeakReference<VolumeMapper> instance = new WeakReference<>(null);

        public static VolumeMapper getInstance() {
            VolumeMapper reference = instance.get();
            if (reference == null) {
                reference = new VolumeMapper();
                instance = new WeakReference<>(reference);
            }
            return reference;
        }

        @Override
        public int getResource(Unit.Volume unit) {
            // Only L and GAL are covered. Like the other mappers, a null unit fails at the switch
            // with NullPointerException.
            switch (unit) {
                case L:
                    return R.string.unit_volume_l_abbr;
                case GAL:
                    return R.string.unit_volume_gal_abbr;
                default:
                    throw new IllegalArgumentException("Volume unit " + unit + " is not supported.");
            }
        }
    }

    public static final class WeightMapper implements ResourceMapper<Unit.Weight> {
        private WeightMapper() {
            // Single instance allowed
        }

        private static WeakReference<WeightMapper> instance = new WeakReference<>(null);

        public static WeightMapper getInstance() {
            WeightMapper reference = instance.get();
            if (reference == null) {
                reference = new WeightMapper();
                instance = new WeakReference<>(reference);
            }
            return reference;
        }

        @Override
        public int getResource(Unit.Weight unit) {
            // Only G and OZ are covered. Any other Unit.Weight constant reaches the default and
            // throws IllegalArgumentException naming the unit.
            switch (unit) {
                case G:
                    return R.string.unit_weight_g_abbr;
                case OZ:
                    return R.string.unit_weight_oz_abbr;
                default:
                    throw new IllegalArgumentException("Weight unit " + unit + " is not supported.");
            }
        }
    }
}
