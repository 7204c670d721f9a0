/*
 * Keeps CICS resources keyed by name and serves connections from them. addElement fills the map
 * from configuration, getCICSConnection asks the named resource for a connection, and
 * releaseCICSConnection hands it back to that resource. A null or unknown ID gives null on borrow
 * and is ignored on release. Errors on release go to the monitor rather than being thrown.
 */
package com.welbera.cbif.etp.services.cics;

import com.welbera.cbif.etp.base.ETPConfigs;
import com.welbera.cbif.etp.base.ETPConstance;
import com.welbera.cbif.etp.base.ETPException;
import com.welbera.cbif.etp.base.ETPObject;
import com.welbera.cbif.etp.base.Service;

import java.util.HashMap;
import java.util.Iterator;

public class CICSConnectionPoolService extends Service implements CICSConnectionPool{
	private static final long serialVersionUID = 1L;
	/**
	 * Returned directly by getCICSResources, so changes made through that map affect lookups here.
	 */
	protected HashMap<String, CICSResource> CICSResourceMap = new HashMap<String, CICSResource>();
	public CICSConnectionPoolService(){
		super();
	}
	public CICSConnectionPoolService(String name){
		super();
		setName(name);
	}
	public void addElement(ETPObject etpObject) throws ETPException {
    	// Elements other than CICSResource are reported to the monitor and dropped; a second
    	// resource with the same name replaces the first.
    	if(CICSResource.class.isInstance(etpObject)){
    		CICSResource tmpCICSResource = (CICSResource)etpObject;
    		String resourceName = null;
    		try{
    			//CICS资源的唯一标识是它的name
    			resourceName = tmpCICSResource.getName();
    			CICSResourceMap.put(resourceName, tmpCICSResource);
    		}catch(Exception e){
    			ETPConstance.sendMessageToMonitor("->SERVICE", e, ETPConfigs.getETPConfigs().getTID());
    		}
    	}else{
    		ETPConstance.sendMessageToMonitor("->SERVICE", "the element is not instanceof CICSResource!",
    				ETPConfigs.getETPConfigs().getTID());
    	}
	}

	public void close() throws ETPException {
		//do nothing
	}

	/**
	 * Concatenates each resource's toString in HashMap iteration order, which is not defined, so
	 * the output order can vary.
	 */
	public String getChildElementStr() {
		StringBuffer tmpStr = new StringBuffer("");
    	if( ! this.getCICSResources().isEmpty() ){
    		Iterator<String> ite = this.getCICSResources().keySet().iterator();
    		while( ite.hasNext() ){
    			tmpStr.append(this.getCICSResource( ite.next() ).toString());
    		}
    	}
    	return tmpStr.toString();
	}

	public String getExtenedAttributeStr() {
		//do nothing
		return null;
	}
	
	@Override
	public CICSConnection getCICSConnection(String CICSResourceID) throws ETPException {
		CICSResource resource = this.getCICSResource(CICSResourceID);
		if (resource != null) {
			try {
				return resource.getPoolService();
			} catch( Exception e) {
				throw new ETPException("getCICSConnection error!", "CICSConnectionPoolService.getCICSConnection(CICSResourceID)",
						e.getMessage());
			}
		}
		return null;
	}

	@Override
	public HashMap<String, CICSResource> getCICSResources() {
		
		return CICSResourceMap;
	}

	public CICSResource getCICSResource(String resourceName) {
		CICSResource resource = null;
		if (resourceName != null) {
			resource = this.CICSResourceMap.get(resourceName);
		}
		return resource;
	}
	

	@Override
	public void releaseCICSConnection(String CICSResourceID, CICSConnection conn) {
		if (conn != null) {
	    	CICSResource resource = null;
	    	resource = this.getCICSResource(CICSResourceID);
	    	if (resource != null) {
				try {
					resource.releasePoolService(conn);
					conn = null;
				} catch (Exception e) {
					ETPConstance.sendMessageToMonitor("->SERVICE", e, ETPConfigs.getETPConfigs().getTID());
				}
	    	}
		}
	}
}
