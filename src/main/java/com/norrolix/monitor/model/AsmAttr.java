package com.norrolix.monitor.model;

/**
 * Attributes of the ASM instance as the server reports them (texts): allocation unit size, extent size, local code
 * page, local language, and whether shared memory is used ("true"/"false").
 */
public class AsmAttr {

	private final String auSize;

	private final String extentSize;

	private final String localCode;

	private final String localLang;

	private final String useShm;

	public AsmAttr(String auSize, String extentSize, String localCode, String localLang, String useShm) {
		this.auSize = auSize;
		this.extentSize = extentSize;
		this.localCode = localCode;
		this.localLang = localLang;
		this.useShm = useShm;
	}

	public String getAuSize() {
		return auSize;
	}

	public String getExtentSize() {
		return extentSize;
	}

	public String getLocalCode() {
		return localCode;
	}

	public String getLocalLang() {
		return localLang;
	}

	public String getUseShm() {
		return useShm;
	}
}
