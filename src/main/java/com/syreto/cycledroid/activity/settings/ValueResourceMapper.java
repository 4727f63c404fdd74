/*
 * Maps settings and unit enum constants to Android string resource ids. Each nested mapper covers
 * one enum type and implements ResourceMapper, so callers can work with any of them through that
 * interface. Every mapper is a lazily built singleton held only through a WeakReference: once no
 * caller keeps it, the collector may reclaim it, and the next getInstance call builds a fresh one.
 * getResource switches over the constant and returns the matching R.string id. Constants without a
 * case make it throw IllegalArgumentException.
 */
package com.syreto.cycledroid.activity.settings;

import com.syreto.cycledroid.R;
import com.syreto.cycledroid.mapper.ResourceMapper;
import com.syreto.cycledroid.model.Unit;

import java.lang.ref.WeakReference;

/**
 * Holder for the mapper classes only; it has no state or behaviour of its own and is visible only
 * inside the settings package.
 */
final class ValueResourceMapper {

    /**
     * The private constructor keeps the holder from being instantiated, since only its nested
     * static classes are meant to be used.
     */
    private ValueResourceMapper() {
    }

    /**
     * Resolves each Unit.Altitude constant to its string resource id. The five supported cases are
     * M, KM, FT, MI and NMI.
     */
    public static final class AltitudeUnitMapper implements ResourceMapper<Unit.Altitude> {

        /**
         * Starts as an empty reference, so the first getInstance call always creates the mapper.
         * It is reassigned, not mutated, each time a new instance is built.
         */
        private static WeakReference<AltitudeUnitMapper> instance =
                new WeakReference<>(null);

        private AltitudeUnitMapper() {
            super();
        }

        /**
         * Reads the referent once into a local and returns that local. The strong local reference
         * stops the collector from clearing the object between the null check and the return. A
         * mapper holds no fields, so a recreated instance answers exactly like the previous one.
         */
        public static AltitudeUnitMapper getInstance() {
            AltitudeUnitMapper result = instance.get();
            if (result == null) {
                result = new AltitudeUnitMapper();
                // The old reference was already cleared, so a new WeakReference wraps the new
                // instance. The caller's returned reference is what keeps it alive afterwards.
                instance = new WeakReference<>(result);
            }
            return result;
        }

        @Override
        public int getResource(final Unit.Altitude unit) {
            final int id;
            // Switching on a null enum throws NullPointerException before any case or the default
            // is reached, so null never gets the IllegalArgumentException path.
            switch (unit) {
                case M:
                    id = R.string.unit_altitude_m_value;
                    break;
                case KM:
                    id = R.string.unit_altitude_km_value;
                    break;
                case FT:
                    id = R.string.unit_altitude_ft_value;
                    break;
                case MI:
                    id = R.string.unit_altitude_mi_value;
                    break;
                case NMI:
                    id = R.string.unit_altitude_nmi_value;
                    break;
                // Reached only by a Unit.Altitude constant that has no case above, so adding a
                // constant to that enum without adding a case here makes lookups for it fail at
                // run time.
                default:
                    throw new IllegalArgumentException("Altitude unit " + unit +
                            " is not supported.");
            }
            return id;
        }
    }

    /**
     * Maps the two Settings.Sex constants used for calorie settings to their value strings. Any
     * other constant throws.
     */
    public static final class CaloriesSexMapper implements ResourceMapper<Settings.Sex> {

        private static WeakReference<CaloriesSexMapper> instance =
                new WeakReference<>(null);

        private CaloriesSexMapper() {
            super();
        }

        /**
         * Same weakly cached lazy singleton as AltitudeUnitMapper.getInstance. The local result
         * keeps the instance reachable until it is returned.
         */
        public static CaloriesSexMapper getInstance() {
            CaloriesSexMapper result = instance.get();
            if (result == null) {
                result = new CaloriesSexMapper();
                instance = new WeakReference<>(result);
            }
            return result;
        }

        @Override
        public int getResource(final Settings.Sex sex) {
            final int id;
            // For example, FEMALE yields R.string.calories_sex_female_value, while a null sex
            // throws NullPointerException from the switch itself.
            switch (sex) {
                case MALE:
                    id = R.string.calories_sex_male_value;
                    break;
                case FEMALE:
                    id = R.string.calories_sex_female_value;
                    break;
                default:
                    throw new IllegalArgumentException("Sex " + sex +
                            " is not supported.");
            }
            return id;
        }
    }

    /**
     * Mirrors AltitudeUnitMapper case for case but returns the distance resource ids. M gives
     * R.string.unit_distance_m_value, not the altitude one, so the two mappers must not be
     * swapped.
     */
    public static final class DistanceUnitMapper implements ResourceMapper<Unit.Distance> {

        private static WeakReference<DistanceUnitMapper> instance =
                new WeakReference<>(null);

        private DistanceUnitMapper() {
            super();
        }

        /**
         * Builds a new mapper only when the weak referent is missing, either on first use or after
         * collection.
         */
        public static DistanceUnitMapper getInstance() {
            DistanceUnitMapper result = instance.get();
            if (result == null) {
                result = new DistanceUnitMapper();
                instance = new WeakReference<>(result);
            }
            return result;
        }

        @Override
        public int getResource(final Unit.Distance unit) {
            final int id;
            switch (unit) {
                case M:
                    id = R.string.unit_distance_m_value;
                    break;
                case KM:
                    id = R.string.unit_distance_km_value;
                    break;
                case FT:
                    id = R.string.unit_distance_ft_value;
                    break;
                case MI:
                    id = R.string.unit_distance_mi_value;
                    break;
                case NMI:
                    id = R.string.unit_distance_nmi_value;
                    break;
                // Covers any Unit.Distance constant beyond M, KM, FT, MI and NMI.
                default:
                    throw new IllegalArgumentException("Distance unit " + unit +
                            " is not supported.");
            }
            return id;
        }
    }

    /**
     * Converts the screen orientation setting to its value string. The three supported cases are
     * LANDSCAPE, PORTRAIT and SENSOR.
     */
    public static final class OrientationMapper implements ResourceMapper<Settings.Orientation> {

        private static WeakReference<OrientationMapper> instance =
                new WeakReference<>(null);

        private OrientationMapper() {
            super();
        }

        /**
         * Lazily creates or reuses the weakly held OrientationMapper, following the same pattern
         * as the other mappers.
         */
        public static OrientationMapper getInstance() {
            OrientationMapper result = instance.get();
            if (result == null) {
                result = new OrientationMapper();
                instance = new WeakReference<>(result);
            }
            return result;
        }

        @Override
        public int getResource(final Settings.Orientation orientation) {
            final int id;
            switch (orientation) {
                case LANDSCAPE:
                    id = R.string.orientation_landscape_value;
                    break;
                case PORTRAIT:
                    id = R.string.orientation_portrait_value;
                    break;
                case SENSOR:
                    id = R.string.orientation_sensor_value;
                    break;
                // Any Settings.Orientation constant other than the three handled above ends here
                // with an IllegalArgumentException naming it.
                default:
                    throw new IllegalArgumentException("Orientation " + orientation +
                            " is not supported.");
            }
            return id;
        }
    }

    /**
     * Maps Unit.Pace constants to resource ids. The enum names (S_PER_KM, MS_PER_FT and so on) and
     * the resource suffixes (tpkm, tpft and so on) follow different patterns, so each pairing has
     * to be read from its own case.
     */
    public static final class PaceUnitMapper implements ResourceMapper<Unit.Pace> {

        private static WeakReference<PaceUnitMapper> instance =
                new WeakReference<>(null);

        private PaceUnitMapper() {
            super();
        }

        /**
         * Returns the cached PaceUnitMapper if the collector has not cleared it, otherwise a new
         * one that is then cached weakly.
         */
        public static PaceUnitMapper getInstance() {
            PaceUnitMapper result = instance.get();
            if (result == null) {
                result = new PaceUnitMapper();
                instance = new WeakReference<>(result);
            }
            return result;
        }

        @Override
        public int getResource(final Unit.Pace unit) {
            final int id;
            switch (unit) {
                case S_PER_KM:
                    id = R.string.unit_pace_tpkm_value;
                    break;
                case S_PER_MI:
                    id = R.string.unit_pace_tpmi_value;
                    break;
                case S_PER_NMI:
                    id = R.string.unit_pace_tpnmi_value;
                    break;
                // For example, MS_PER_M yields R.string.unit_pace_tpm_value, and MS_PER_FT on the
                // next case yields R.string.unit_pace_tpft_value.
                case MS_PER_M:
                    id = R.string.unit_pace_tpm_value;
                    break;
                case MS_PER_FT:
                    id = R.string.unit_pace_tpft_value;
                    break;
                default:
                    throw new IllegalArgumentException("Pace unit " + unit +
                            " is not supported.");
            }
            return id;
        }
    }

    /**
     * Maps the trip list sorting choice to its value string. The four cases combine an
     * alphabetical or chronological key with an ascending or descending direction.
     */
    public static final class SortingOrderMapper implements ResourceMapper<Settings.SortingOrder> {

        private static WeakReference<SortingOrderMapper> instance =
                new WeakReference<>(null);

        private SortingOrderMapper() {
            super();
        }

        /**
         * Same weakly cached singleton lookup as the other mappers.
         */
        public static SortingOrderMapper getInstance() {
            SortingOrderMapper result = instance.get();
            if (result == null) {
                result = new SortingOrderMapper();
                instance = new WeakReference<>(result);
            }
            return result;
        }

        @Override
        public int getResource(final Settings.SortingOrder order) {
            final int id;
            switch (order) {
                case ALPH_ASC:
                    id = R.string.trips_sorting_alph_asc_value;
                    break;
                case ALPH_DESC:
                    id = R.string.trips_sorting_alph_desc_value;
                    break;
                case CHRON_ASC:
                    id = R.string.trips_sorting_chron_asc_value;
                    break;
                case CHRON_DESC:
                    id = R.string.trips_sorting_chron_desc_value;
                    break;
                // Any Settings.SortingOrder constant outside the four handled cases throws
                // IllegalArgumentException.
                default:
                    throw new IllegalArgumentException("Sorting order " + order +
                            " is not supported.");
            }
            return id;
        }
    }

    /**
     * Resolves Unit.Speed constants to resource ids. The five supported cases are MS, KMH, FTS,
     * MPH and KN.
     */
    public static final class SpeedUnitMapper implements ResourceMapper<Unit.Speed> {

        private static WeakReference<SpeedUnitMapper> instance =
                new WeakReference<>(null);

        private SpeedUnitMapper() {
            super();
        }

        /**
         * The weak cache lets this mapper be reclaimed between uses. Callers that hold the
         * returned instance keep it alive.
         */
        public static SpeedUnitMapper getInstance() {
            SpeedUnitMapper result = instance.get();
            if (result == null) {
                result = new SpeedUnitMapper();
                instance = new WeakReference<>(result);
            }
            return result;
        }

        @Override
        public int getResource(final Unit.Speed unit) {
            final int id;
            switch (unit) {
                case MS:
                    id = R.string.unit_speed_ms_value;
                    break;
                case KMH:
                    id = R.string.unit_speed_kmh_value;
                    break;
                case FTS:
                    id = R.string.unit_speed_fts_value;
                    break;
                case MPH:
                    id = R.string.unit_speed_mph_value;
                    break;
                case KN:
                    id = R.string.unit_speed_kn_value;
                    break;
                // For example, a Unit.Speed constant with no case here would throw with a message
                // such as "Speed unit X is not supported."
                default:
                    throw new IllegalArgumentException("Speed unit " + unit +
                            " is not supported.");
            }
            return id;
        }
    }

    /**
     * Maps the chosen system of units to its value string. The three supported cases are IMPERIAL,
     * METRIC and CUSTOM.
     */
    public static final class UnitsSystemMapper implements ResourceMapper<Settings.UnitsSystemType> {

        private static WeakReference<UnitsSystemMapper> instance =
                new WeakReference<>(null);

        private UnitsSystemMapper() {
            super();
        }

        /**
         * Lazily creates the UnitsSystemMapper and caches it weakly, as the other mappers do.
         */
        public static UnitsSystemMapper getInstance() {
            UnitsSystemMapper result = instance.get();
            if (result == null) {
                result = new UnitsSystemMapper();
                instance = new WeakReference<>(result);
            }
            return result;
        }

        @Override
        public int getResource(final Settings.UnitsSystemType system) {
            final int id;
            switch (system) {
                case IMPERIAL:
                    id = R.string.units_system_imperial_value;
                    break;
                case METRIC:
                    id = R.string.units_system_metric_value;
                    break;
                // CUSTOM has its own value string, separate from the imperial and metric ones.
                case CUSTOM:
                    id = R.string.units_system_custom_value;
                    break;
                default:
                    throw new IllegalArgumentException("System of units " + system +
                            " is not supported.");
            }
            return id;
        }
    }

    /**
     * Maps Unit.Volume constants, handling only L and GAL. Any other constant reaches the default
     * and throws.
     */
    public static final class VolumeUnitMapper implements ResourceMapper<Unit.Volume> {

        private static WeakReference<VolumeUnitMapper> instance =
                new WeakReference<>(null);

        private VolumeUnitMapper() {
            super();
        }

        /**
         * Returns the live cached instance or builds and weakly caches a new one.
         */
        public static VolumeUnitMapper getInstance() {
            VolumeUnitMapper result = instance.get();
            if (result == null) {
                result = new VolumeUnitMapper();
                instance = new WeakReference<>(result);
            }
            return result;
        }

        @Override
        public int getResource(final Unit.Volume unit) {
            final int id;
            switch (unit) {
                case L:
                    id = R.string.unit_volume_l_value;
                    break;
                case GAL:
                    id = R.string.unit_volume_gal_value;
                    break;
                default:
                    throw new IllegalArgumentException("Volume unit " + unit +
                            " is not supported.");
            }
            return id;
        }
    }

    /**
     * Maps Unit.Weight constants, handling only G and OZ. Any other constant throws
     * IllegalArgumentException.
     */
    public static final class WeightUnitMapper implements ResourceMapper<Unit.Weight> {

        private static WeakReference<WeightUnitMapper> instance =
                new WeakReference<>(null);

        private WeightUnitMapper() {
            super();
        }

        /**
         * Same pattern as the other getInstance methods: read the referent once, and rebuild only
         * when it is null.
         */
        public static WeightUnitMapper getInstance() {
            WeightUnitMapper result = instance.get();
            if (result == null) {
                result = new WeightUnitMapper();
                instance = new WeakReference<>(result);
            }
            return result;
        }

        @Override
        public int getResource(final Unit.Weight unit) {
            final int id;
            switch (unit) {
                case G:
                    id = R.string.unit_weight_g_value;
                    break;
                case OZ:
                    id = R.string.unit_weight_oz_value;
                    break;
                // For example, G gives R.string.unit_weight_g_value and OZ gives
                // R.string.unit_weight_oz_value, while any other Unit.Weight constant ends here.
                default:
                    throw new IllegalArgumentException("Weight unit " + unit +
                            " is not supported.");
            }
            return id;
        }
    }
}
