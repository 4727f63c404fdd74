package com.syreto.cycledroid.activity.settings;

import com.syreto.cycledroid.model.Unit;
import com.syreto.cycledroid.model.Unit.Altitude;
import com.syreto.cycledroid.model.Unit.Distance;
import com.syreto.cycledroid.model.Unit.Pace;
import com.syreto.cycledroid.model.Unit.Speed;
import com.syreto.cycledroid.model.Unit.Volume;
import com.syreto.cycledroid.model.Unit.Weight;

import java.lang.ref.WeakReference;

/**
 * Contains definitions of systems commonly used around the world
 * 
 */
final class CommonSystems {

	private CommonSystems() {
	}

	/**
	 * Defines system of units used mainly by Imperial countries
	 * 
	 */
	public static final class ImperialSystem implements UnitsSystem {

		/**
		 * This is held only weakly, so the instance can be collected whenever no caller keeps it.
		 */
		private static WeakReference<ImperialSystem> instance = new WeakReference<ImperialSystem>(null);

		private ImperialSystem() {
		}

		/**
		 * Returns an instance of this class. For reduction of memory usage it creates new
		 * instance only when the old one was GC'ed.
		 * 
		 * @return system
		 */
		public static ImperialSystem getInstance() {
			// After a collection a new object is created, so two calls may return different
			// instances. Identity comparison between systems is therefore not reliable.
			ImperialSystem sys = instance.get();
			if (sys == null) {
				sys = new ImperialSystem();
				instance = new WeakReference<ImperialSystem>(sys);
			}
			return sys;
		}

		@Override
		public Unit.Altitude getAltitudeUnit() {
			return Altitude.FT;
		}

		@Override
		public Unit.Distance getDistanceUnit() {
			return Distance.MI;
		}

		@Override
		public Unit.Pace getPaceUnit() {
			return Pace.S_PER_MI;
		}

		@Override
		public Unit.Speed getSpeedUnit() {
			return Speed.MPH;
		}

		@Override
		public Unit.Volume getVolumeUnit() {
			return Volume.GAL;
		}

		@Override
		public Unit.Weight getWeightUnit() {
			// Weight is in ounces here, and in grams in the metric system.
			return Weight.OZ;
		}
	}

	/**
	 * Defines system of units used mainly by Metric countries
	 * 
	 */
	public static final class MetricSystem implements UnitsSystem {

		/**
		 * This is held only weakly, the same as ImperialSystem. The instance can be collected once
		 * unreferenced.
		 */
		private static WeakReference<MetricSystem> instance = new WeakReference<MetricSystem>(null);

		private MetricSystem() {
		}

		/**
		 * Returns an instance of this class. For reduction of memory usage it creates new
		 * instance only when the old one was GC'ed.
		 * 
		 * @return system
		 */
		public static MetricSystem getInstance() {
			// After a collection a new object is made, so repeated calls may not return the same
			// instance.
			MetricSystem sys = instance.get();
			if (sys == null) {
				sys = new MetricSystem();
				instance = new WeakReference<MetricSystem>(sys);
			}
			return sys;
		}

		@Override
		public Unit.Altitude getAltitudeUnit() {
			return Altitude.M;
		}

		@Override
		public Unit.Distance getDistanceUnit() {
			return Distance.KM;
		}

		@Override
		public Unit.Pace getPaceUnit() {
			return Pace.S_PER_KM;
		}

		@Override
		public Unit.Speed getSpeedUnit() {
			return Speed.KMH;
		}

		@Override
		public Unit.Volume getVolumeUnit() {
			return Volume.L;
		}

		@Override
		public Unit.Weight getWeightUnit() {
			return Weight.G;
		}
	}

}
