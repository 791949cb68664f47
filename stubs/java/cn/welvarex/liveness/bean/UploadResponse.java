/*
 * Stand-in for cn.welvarex.liveness.bean.UploadResponse of the vendor face-liveness SDK, which no
 * registry serves: the liveness service's answer to an upload ("OK" when the check passed).
 */
package cn.welvarex.liveness.bean;

import java.io.Serializable;

public class UploadResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String status;

	public UploadResponse(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
}
