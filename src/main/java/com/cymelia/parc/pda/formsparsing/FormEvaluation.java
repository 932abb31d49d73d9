package com.cymelia.parc.pda.formsparsing;

/**
 * Helpers for evaluating parsed forms against their images.
 */
public class FormEvaluation {

	/**
	 * Splits an image path of the form .../batch/dcn[.imageNumber].ext into {batch, dcn,
	 * imageNumber}. The batch is the name of the directory holding the image ("" when there is
	 * none); imageNumber is null unless the name carries a numeric part before the extension, as
	 * in "D1.3.tif".
	 */
	public static String[] pullOutBatchAndImageName2(String path) {
		String normalized = path.replace('\\', '/');
		int slash = normalized.lastIndexOf('/');
		String name = normalized.substring(slash + 1);
		String dir = (slash >= 0) ? normalized.substring(0, slash) : "";
		String batch = dir.substring(dir.lastIndexOf('/') + 1);

		int dot = name.lastIndexOf('.');
		if (dot > 0)
			name = name.substring(0, dot);
		String image_number = null;
		dot = name.lastIndexOf('.');
		if (dot > 0 && dot < name.length() - 1 && name.substring(dot + 1).matches("[0-9]+")) {
			image_number = name.substring(dot + 1);
			name = name.substring(0, dot);
		}
		return new String[] { batch, name, image_number };
	}
}
