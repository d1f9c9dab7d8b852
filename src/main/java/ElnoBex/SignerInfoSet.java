package ElnoBex;

class SignerInfoSet extends Asn1Collection {

	public SignerInfoSet() {
		// DER tag of a SET
		tag = 49;
	}

	/**
	 * Aggregates the signerInfos in an ASN1 structure.
	 * 
	 * @param output
	 *            The receiver of the result.
	 * @throws ArchiveException
	 *             Thrown on failure.
	 */
	@Override
	public void encode(DerBuffer output)
			throws ArchiveException {

		// Items are encoded into a separate buffer so the whole set can be wrapped in its tag
		// before anything reaches the output.
		DerBuffer tempStructure = new DerBuffer();

		for (int i = 0; i < items.size(); i++) {

			// Type validation check --

			if (!(items.get(i) instanceof SignerInfo))
				throw new ArchiveException(
						222,
						"Type validation error in SignerInfos.");

			((SignerInfo) items
					.get(i)).encode(tempStructure);
		}

		tempStructure.wrap(tag);

		output.write(tempStructure.toByteArray());
	}

	@Override
	protected Asn1Element createElement()
	{
		// Decoded elements are always created as SignerInfo.
		return (new SignerInfo ());
	}
}
