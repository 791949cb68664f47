/*
 * Stand-in for org.tensorflow.liteliveness.c, the model interpreter (a renamed TensorFlow Lite
 * Interpreter) bundled in the vendor face-liveness SDK, which no registry serves. Its native
 * runtime is for Android only, so a run leaves every output at zero (the models' neutral answer:
 * no face, no pose, no eye state).
 */
package org.tensorflow.liteliveness;

import java.nio.MappedByteBuffer;
import java.util.Arrays;
import java.util.Map;

public class c {
	private MappedByteBuffer model;
	private final int numThreads;

	public c(MappedByteBuffer model, int numThreads) {
		this.model = model;
		this.numThreads = numThreads;
	}

	/** Runs the model on the inputs and writes each output array (float[] or float[][]) by index. */
	public void a(Object[] inputs, Map<Integer, Object> outputs) {
		if (model == null) {
			throw new IllegalStateException("Interpreter is closed");
		}
		for (Object output : outputs.values()) {
			if (output instanceof float[]) {
				Arrays.fill((float[]) output, 0f);
			} else if (output instanceof float[][]) {
				for (float[] row : (float[][]) output) {
					Arrays.fill(row, 0f);
				}
			}
		}
	}

	public void close() {
		model = null;
	}
}
