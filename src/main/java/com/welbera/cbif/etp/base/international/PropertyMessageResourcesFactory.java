/*
 * Builds PropertyMessageResources objects bound to this factory, passing along the inherited
 * returnNull value and a settings map.
 */
package com.welbera.cbif.etp.base.international;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * <strong>MessageResourcesFactory</strong> for creating instances of
 * {@link PropertyMessageResources}.
 * </p>
 */
public class PropertyMessageResourcesFactory extends
		MessageResourcesFactory {

	private static final long serialVersionUID = 7359177354050788749L;

	@Override
	public void initialize(Map setting) {

	}

	@Override
	public MessageResources createResources(String config) {
		// Delegates with a fresh empty map, so this path never hands null settings to the
		// two-argument form.
		return createResources(config, new HashMap());
	}

	@Override
	public MessageResources createResources(String config,
			Map setting) {
		return new PropertyMessageResources(this,config,
				returnNull, setting);
	}
}
