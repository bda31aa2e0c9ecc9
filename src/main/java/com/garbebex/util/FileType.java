/*
 * Names four certificate container file formats as enum constants.
 */
package com.garbebex.util;

public enum FileType {
	PFX,
	P7B,
	CER,
	P12
}
