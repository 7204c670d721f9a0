/*
 * Carries an error with an optional title, code, location and detail message, and renders them
 * together as one multi-line block from getMessage, which toString also returns.
 */
package com.welbera.cbif.etp.base;

/**
 * <p>
 * Error Information
 * </p>
 */
public class ETPException extends Exception {

	private static final long serialVersionUID = -2240648806922254081L;
	
	private String errMsg=null;
	private String errLocation=null;
	private String code=null;
	private String title=null;
    public ETPException() {
    }
    
    public ETPException(String message){
        super(message);
    }

    /**
     * The title doubles as the Throwable message, so getMessage shows it on its super-message
     * line.
     */
    public ETPException(String title,String errLocal,String errMsg){
        super(title);        
        this.title=title;
        this.errLocation=errLocal;
        this.errMsg=errMsg;
    }
    
    public String getCode()
    {
        return code;
    }
    
    public String getTitle()
    {
        return title;
    }
   
    public String getErrorLocation(){
        return errLocation==null?"":errLocation;
    }

    public String getErrorMsg(){
        return errMsg==null?"":errMsg;
    }
    
    
    public void setCode(String code)
    {
        this.code=code;
    }
   
    public void setErrorLocation(String errLocation1){
        this.errLocation=errLocation1;
    }

    public void setErrorMsg(String errMsg){
        this.errMsg=errMsg;
    }

    /**
     * Location and detail print as empty text when unset, but an unset code prints as null because
     * getCode applies no default.
     */
    public String getMessage()
    {
        StringBuffer bufer = new StringBuffer();
        bufer.append("\nError Information ==>\n\t");
        bufer.append("\nSuper Error Message:"+super.getMessage()+"\n\t");
        bufer.append("\nErrorCode:"+getCode()+"\n\t");
        bufer.append("\nError Location:"+ getErrorLocation() + "\n\t");
        bufer.append("\nError Message Desc:"+ getErrorMsg() + "\n\t");            
        return bufer.toString();        
    }

	/**
	 * @see java.lang.Throwable#toString()
	 */
	public String toString() {
		// Printing or logging this exception therefore shows the whole block rather than the usual
		// class name and message.
		return getMessage();
	}
}
