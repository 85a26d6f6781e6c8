/*
 * Turns accelerometer, magnetometer and optional gyroscope readings into a device rotation matrix,
 * an alignment angle and a display-relative orientation, and passes them to registered
 * OrientationListener objects. Each SensorEventListener forwards its readings through DeligatedSEL
 * to a SensorWorker thread that starts in the constructor. That worker feeds the readings through
 * a shared filter into its gravity and geomagnetic arrays, rebuilds the rotation each pass, and
 * calls back into the manager's synchronized dispatch methods. Sensors stay registered only while
 * the manager is active and has at least one listener. pause, destroy and removing the last
 * listener unregister them, and destroy also interrupts the worker.
 */
package com.evvivo.tools.listener;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 
 * OrientationManager provides an interface that gives access to the
 * orientation of the device no matter the underlying hardware.
 * 
 * @see ActivityLifecycle
 */
public class OrientationManager implements ActivityLifecycle, OrientationRegisterListener {

	private static final String TAG = "OrientationManager";
	/**
	 * Sensor timestamps are in nanoseconds, so two gyroscope events 5,000,000 ns apart give an
	 * interval of 0.005 s.
	 */
	private static final float NANO_TO_SECONDS = 1 / 1000000000f;
	/**
	 * Static, so it is shared by every instance, and each constructor call sets it back to false;
	 * registerSensors and updateRotationMatrix both branch on it.
	 */
	private static boolean gyroscopeEnabled;
	/**
	 * Guarded by this object's lock: register, unregister, destroy and all dispatch methods hold
	 * it, so the list is not changed while callbacks iterate it.
	 */
	private final List<OrientationListener> listeners;
	private final Context context;
	private final int sensorDelay;
	private final DeligatedSEL delegate;
	private final SensorEventListener magnetometerListener;
	private final SensorEventListener accelerometerListener;
	private final SensorEventListener gyroscopeListener;
	private final Display display;
	/**
	 * Gates sensor registration: true from construction or resume until pause or destroy.
	 */
	private boolean active;

	public OrientationManager(Context context, int sensorDelay) {
		this.context = context;
		this.listeners = new ArrayList<OrientationListener>();

		// Only the four SENSOR_DELAY_ constants are accepted; any other value, such as a raw
		// microsecond period, throws IllegalArgumentException.
		if (sensorDelay == SensorManager.SENSOR_DELAY_FASTEST || sensorDelay == SensorManager.SENSOR_DELAY_GAME
				|| sensorDelay == SensorManager.SENSOR_DELAY_NORMAL || sensorDelay == SensorManager.SENSOR_DELAY_UI) {
			this.sensorDelay = sensorDelay;
		} else {
			throw new IllegalArgumentException("Given delay has to be one of the SensorManager.SENSOR_DELAY_ constants.");
		}

		// The display must be set before the delegate is created, because the worker thread starts
		// immediately and calls getOrientation on every pass.
		this.display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		gyroscopeEnabled = false;
		this.delegate = new DeligatedSEL();

		// The magnetometer listener is the only source of accuracy changes, which reach listeners
		// as compass accuracy.
		magnetometerListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent sensorEvent) {
				delegate.updateMag(sensorEvent.values);
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
				delegate.updateAccuracy(accuracy);
			}
		};

		accelerometerListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent sensorEvent) {
				delegate.updateAcc(sensorEvent.values);
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) { // Accuracy is uninteresting here
			}
		};

		// The event timestamp is passed on because the gyroscope readings are integrated over the
		// time between events.
		gyroscopeListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent sensorEvent) {
				delegate.updateGyro(sensorEvent.values, sensorEvent.timestamp);
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) { // Accuracy is uninteresting here
			}
		};
		// Starting active lets the first registerListener call register the sensors without a
		// prior resume.
		active = true;
	}

	/**
	 * Returns the current Surface.ROTATION_ value of the display captured in the constructor; it
	 * is read fresh each time.
	 */
	public int getOrientation() {
		return display.getRotation();
	}

	@Override
	public void initialize(Activity activity) {
	}

	/**
	 * Sensors come back only if listeners were kept across the pause; with none, they stay off
	 * until registerListener adds one.
	 */
	@Override
	public void resume(Activity activity) {
		active = true;
		if (!listeners.isEmpty()) {
			registerSensors();
		}
	}

	@Override
	public void pause(Activity activity) {
		// All three listeners are unregistered, but the listener list is kept so resume can
		// restore the same callbacks.
		active = false;
		final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.unregisterListener(accelerometerListener);
		sensorManager.unregisterListener(magnetometerListener);
		sensorManager.unregisterListener(gyroscopeListener);
	}

	@Override
	public void start(Activity activity) {
	}

	@Override
	public void stop(Activity activity) {
	}

	@Override
	public void destroy(Activity activity) {
		// Clearing under the lock means a dispatch already running on the worker finishes before
		// the list empties.
		synchronized (this) {
			listeners.clear();
		}
		// If pause already ran, the sensors are off and active is false, so this step is skipped.
		if (active) {
			active = false;
			final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			sensorManager.unregisterListener(accelerometerListener);
			sensorManager.unregisterListener(magnetometerListener);
			sensorManager.unregisterListener(gyroscopeListener);
		}
		// Stops the worker thread; no method here starts a new one, so the manager does not
		// process sensor data after this.
		delegate.shutdown();
	}

	@Override
	public synchronized void registerListener(final OrientationListener listener) {
		// Sensors are registered when the first listener arrives, checked before the add while the
		// list is still empty.
		if (active && listeners.isEmpty()) {
			registerSensors();
		}

		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		// Forces the next worker pass, and the next accuracy report, to dispatch even unchanged
		// values, so a new listener receives the current state.
		delegate.resetEvents();
	}

	@Override
	public synchronized void unregisterListener(final OrientationListener listener) {
		// Sensors are released only when a listener was actually removed, leaving the list empty
		// while active; removing an unknown listener changes nothing.
		if (listeners.remove(listener) && active && listeners.isEmpty()) {
			final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			sensorManager.unregisterListener(accelerometerListener);
			sensorManager.unregisterListener(magnetometerListener);
			sensorManager.unregisterListener(gyroscopeListener);
		}
	}

	/**
	 * Requires synchronization because it is called by registerListener.
	 */
	private synchronized void registerSensors() {
		final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(accelerometerListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				sensorDelay);
		sensorManager
				.registerListener(magnetometerListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), sensorDelay);
		// The gyroscope always uses SENSOR_DELAY_FASTEST, whatever delay the constructor was
		// given.
		if (gyroscopeEnabled) {
			sensorManager.registerListener(gyroscopeListener, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
					SensorManager.SENSOR_DELAY_FASTEST);
		}
	}

	/**
	 * Dispatches all devicealignment recalculations to all the listeners.
	 * 
	 * @param newAlignment
	 * @param alignment
	 */
	public synchronized void dispatchDeviceAlignmentChanged(float[] newAlignment, float alignment) {
		// Runs on the worker thread while holding the manager's lock; newAlignment is the worker's
		// reused matrix array, overwritten on its next pass, so listeners that keep it must copy
		// it.
		for (final OrientationListener l : listeners) {
			l.onDeviceAlignmentChanged(newAlignment, alignment);
		}
	}

	/**
	 * Dispatches all relative device orientation changes to all the listeners.
	 * 
	 * @param newOrientation
	 */
	public synchronized void dispatchDeviceOrientationChanged(final int newOrientation) {
		for (final OrientationListener l : listeners) {
			l.onRelativeDeviceOrientationChanged(newOrientation);
		}
	}

	/**
	 * Dispatches all compass accuracy changes to all the listeners.
	 * 
	 * @param accuracy
	 */
	public synchronized void dispatchCompassAccuracyChanged(final int accuracy) {
		// Unlike the other dispatches, this one runs on the thread that delivers magnetometer
		// accuracy callbacks, not on the worker.
		for (final OrientationListener l : listeners) {
			l.onCompassAccuracyChanged(accuracy);
		}
	}

	/**
	 * Dispatches all absolute device orientation changes to the listeners.
	 * 
	 * @param newOrientation
	 */
	public synchronized void dispatchDeviceAbsOrientationChanged(final int newOrientation) {
		for (final OrientationListener l : listeners) {
			l.onAbsoluteDeviceOrientationChanged(newOrientation);
		}
	}

	/**
	 * Extra indirection between the sensor listeners and the worker thread
	 * that processes the sensor data.
	 */
	class DeligatedSEL {
		/**
		 * Compared against the filtered gravity x and y components in mapOrientation to decide
		 * which edge of the device points down.
		 */
		private final static float TILT_THRESHOLD = 5.8839903f;
		private final SensorWorker worker;
		/**
		 * Starts at -1 so that a first report with any other value is dispatched.
		 */
		private int lastAccuracy;

		public DeligatedSEL() {
			this.worker = new SensorWorker("Sensor events processor", OrientationManager.this);
			this.lastAccuracy = -1;
			worker.start();
		}

		private void shutdown() {
			worker.interrupt();
		}

		public void updateMag(float[] values) {
			worker.updateMag(values);
		}

		public void updateAccuracy(int accuracy) {
			// The reset flag is only read here, not cleared; the worker loop clears it, so a reset
			// also pushes the next accuracy report through.
			if ((accuracy != lastAccuracy) || worker.eventsReset.get()) {
				lastAccuracy = accuracy;
				OrientationManager.this.dispatchCompassAccuracyChanged(accuracy);
			}
		}

		public void updateAcc(float[] values) {
			worker.updateAcc(values);
		}

		public void updateGyro(float[] values, long timestamp) {
			worker.updateGyro(values, timestamp);
		}

		/**
		 * Has to be called on any listener registration, so that the next
		 * values are dispatched to the listeners even if they did not change.
		 */
		public void resetEvents() {
			worker.resetEvents();
		}
	}

	static class SensorWorker extends Thread {

		/**
		 * Static, so all workers, and both the magnetometer and the accelerometer streams, share
		 * one filter instance.
		 */
		private static final DynamicAlphaFilter alphaFilter = new DynamicAlphaFilter(25);
		/**
		 * These are 4x4 column-major matrices in the form used by android.opengl.Matrix and
		 * accepted by SensorManager.getRotationMatrix.
		 */
		private final float[] rotationMatrix = new float[16];
		private final float[] gyroMatrix = new float[16];
		private final float[] remappedMatrix = new float[16];
		private long lastGyroTimestamp;
		private final float[] gyroProduct = new float[16];
		private final float[] gyroQuaternion = new float[4];
		private final float[] gyroRotation = new float[16];
		private final float[] tempRotation = new float[16];
		private final float[] inclination = new float[16];
		private float deviceAlignment;
		/**
		 * The last dispatched relative orientation; mapOrientation returns it unchanged when
		 * gravity is not tilted past the threshold on x or y.
		 */
		private int lastOrientation = 0;
		private final float[] gravity = new float[3];
		private final float[] geomagnetic = new float[3];

		private final float[] rotation90 = new float[16];
		private final float[] transformedUp = new float[4];
		/**
		 * With w = 0, multiplyMV applies only the rotation part of the matrix to this vector.
		 */
		private final float[] referenceVector = new float[] { 0f, 0f, -1f, 0f };

		/**
		 * Checked at the top of each loop pass, so the loop ends at the next check after
		 * interrupt.
		 */
		private boolean stopRequested = false;
		private final OrientationManager manager;

		// Signals that the next values have to be dispatched even if they did
		// not change.
		private final AtomicBoolean eventsReset = new AtomicBoolean(true);

		public SensorWorker(String name, OrientationManager manager) {
			super(name);
			this.manager = manager;
		}

		/**
		 * Interrupts this thread and stops its processing loop.
		 */
		@Override
		public void interrupt() {
			super.interrupt();
			stopRequested = true;
		}

		/**
		 * Checks the axes in the order +x, -x, +y, -y, takes the first one whose gravity component
		 * is past the threshold, and combines it with the display rotation to get a rotation
		 * relative to the display. For example, gravity x = 9.0 with display ROTATION_0 (default
		 * branch) gives ROTATION_90, and the same gravity with display ROTATION_90 gives
		 * ROTATION_0. When the device lies flat, so that |x| and |y| are both at most 5.88, the
		 * previous value is returned.
		 */
		private int mapOrientation(float[] gravity, int orientation, int lastOrientation) {
			if (gravity[0] > DeligatedSEL.TILT_THRESHOLD) {
				switch (orientation) {
				case Surface.ROTATION_90:
					lastOrientation = Surface.ROTATION_0;
					break;
				case Surface.ROTATION_180:
					lastOrientation = Surface.ROTATION_270;
					break;
				case Surface.ROTATION_270:
					lastOrientation = Surface.ROTATION_180;
					break;
				default:
					lastOrientation = Surface.ROTATION_90;
					break;
				}
			} else if (gravity[0] < -DeligatedSEL.TILT_THRESHOLD) {
				switch (orientation) {
				case Surface.ROTATION_90:
					lastOrientation = Surface.ROTATION_180;
					break;
				case Surface.ROTATION_180:
					lastOrientation = Surface.ROTATION_90;
					break;
				case Surface.ROTATION_270:
					lastOrientation = Surface.ROTATION_0;
					break;
				default:
					lastOrientation = Surface.ROTATION_270;
					break;
				}
			} else if (gravity[1] > DeligatedSEL.TILT_THRESHOLD) {
				switch (orientation) {
				case Surface.ROTATION_90:
					lastOrientation = Surface.ROTATION_270;
					break;
				case Surface.ROTATION_180:
					lastOrientation = Surface.ROTATION_180;
					break;
				case Surface.ROTATION_270:
					lastOrientation = Surface.ROTATION_90;
					break;
				default:
					lastOrientation = Surface.ROTATION_0;
					break;
				}
			} else if (gravity[1] < -DeligatedSEL.TILT_THRESHOLD) {
				switch (orientation) {
				case Surface.ROTATION_90:
					lastOrientation = Surface.ROTATION_90;
					break;
				case Surface.ROTATION_180:
					lastOrientation = Surface.ROTATION_0;
					break;
				case Surface.ROTATION_270:
					lastOrientation = Surface.ROTATION_270;
					break;
				default:
					lastOrientation = Surface.ROTATION_180;
					break;
				}
			}
			return lastOrientation;
		}

		@Override
		public void run() {
			while (!stopRequested) {
				// Reading and clearing the flag first means a reset that arrives during this pass
				// takes effect on the next one.
				final boolean eventsAreReset = eventsReset.getAndSet(false);
				updateRotationMatrix();
				// dealing with orientation change
				final int displayOrientation = manager.getOrientation();
				final int newOrientation = mapOrientation(gravity, displayOrientation, lastOrientation);

				final boolean orientationHasChanged = newOrientation != lastOrientation;

				// The remapped matrix is the sensor rotation times a fixed 90° turn about the x
				// axis.
				Matrix.setRotateM(rotation90, 0, 90.0f, 1, 0, 0);
				Matrix.multiplyMM(remappedMatrix, 0, rotationMatrix, 0, rotation90, 0);

				Matrix.multiplyMV(transformedUp, 0, remappedMatrix, 0, referenceVector, 0);
				// The axis pair and signs are chosen by the previously dispatched orientation, and
				// atan2 gives the alignment in radians within [-π, π]; default also covers any
				// non-ROTATION_ value.
				switch (lastOrientation) {
				default:
				case Surface.ROTATION_0:
					deviceAlignment = (float) Math.atan2(transformedUp[0], -transformedUp[2]);
					break;
				case Surface.ROTATION_90:
					deviceAlignment = (float) Math.atan2(-transformedUp[1], -transformedUp[2]);
					break;
				case Surface.ROTATION_180:
					deviceAlignment = (float) Math.atan2(-transformedUp[0], -transformedUp[2]);
					break;
				case Surface.ROTATION_270:
					deviceAlignment = (float) Math.atan2(transformedUp[1], -transformedUp[2]);
					break;
				}

				// Alignment is dispatched on every pass, whether or not it changed.
				manager.dispatchDeviceAlignmentChanged(remappedMatrix, deviceAlignment);

				// lastOrientation is updated only here, so an orientation change is dispatched
				// once, and again only after another change or a reset.
				if (eventsAreReset || orientationHasChanged) {
					lastOrientation = newOrientation;
					manager.dispatchDeviceOrientationChanged(newOrientation);
				}

				// GlobalTicker sets the pass rate: true runs another pass, false ends the thread
				// for good.
				if (GlobalTicker.INSTANCE.syncOnNextTick()) {
					// if notified continue
					continue;
				}
				// otherwise stop this runnable
				break;
			}
		}

		private void updateRotationMatrix() {
			// With the gyroscope, the rotation accumulated since the last pass is applied to the
			// fresh sensor rotation, and gyroMatrix is then reset to identity so the next pass
			// holds only newer rotation.
			if (gyroscopeEnabled) {
				SensorManager.getRotationMatrix(tempRotation, inclination, gravity, geomagnetic);
				Matrix.multiplyMM(rotationMatrix, 0, tempRotation, 0, gyroMatrix, 0);
				Matrix.setIdentityM(gyroMatrix, 0);
			} else {
				SensorManager.getRotationMatrix(rotationMatrix, inclination, gravity, geomagnetic);
			}
		}

		/**
		 * Process new geomagnetic values.
		 * 
		 * @param values
		 */
		public void updateMag(float[] values) {
			alphaFilter.getFiltered(values, geomagnetic);
		}

		public void updateAcc(float[] values) {
			alphaFilter.getFiltered(values, gravity);
		}

		public void updateGyro(float[] values, long timestamp) {
			// The first event only records its timestamp, because an interval needs two events.
			if (lastGyroTimestamp != 0) {
				final float interval = (timestamp - lastGyroTimestamp) * NANO_TO_SECONDS;
				// This holds the squared angular speed; the threshold skips near-zero rotation,
				// which would divide by almost zero, and gyroQuaternion then keeps its previous
				// value.
				final double omegaMagnitude = values[0] * values[0] + values[1] * values[1] + values[2] * values[2];

				if (omegaMagnitude > 1.0E-15) {
					final double magnitude = Math.sqrt(omegaMagnitude);
					// Example: ω = (0, 0, 1) rad/s over 0.01 s gives magnitude 1, halfAngle 0.005,
					// scale ≈ 0.005, and a quaternion (0, 0, 0.005, ≈1.0), which is a 0.01 rad
					// turn about z.
					final double halfAngle = (float) (interval * magnitude / 2.0);
					final float scale = (float) (Math.sin(halfAngle) / magnitude);
					gyroQuaternion[0] = values[0] * scale;
					gyroQuaternion[1] = values[1] * scale;
					gyroQuaternion[2] = scale * values[2];
					gyroQuaternion[3] = (float) Math.cos(halfAngle);
				}

				// we set a "calibrated" RotationMatrix without the low-pass
				// filter,
				// so that we can do math with it without delay
				SensorManager.getRotationMatrixFromVector(gyroRotation, gyroQuaternion);
				Matrix.multiplyMM(gyroProduct, 0, gyroMatrix, 0, gyroRotation, 0);
				// The product goes through gyroProduct because multiplyMM's result must not share
				// an array with its inputs.
				System.arraycopy(gyroProduct, 0, gyroMatrix, 0, 16);
			}
			lastGyroTimestamp = timestamp;
		}

		/**
		 * Marks the next processed values to be dispatched even if they did
		 * not change.
		 */
		public void resetEvents() {
			eventsReset.set(true);
		}
	}
}
