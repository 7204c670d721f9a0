package com.welbera.cbif.util.expression;

public class SignConstant {
	
	//PLUS
	public static final int T_ADD = '+';
	//SUB
	public static final int	T_MINUS = '-';
	//MUL
	public static final int	T_MULT  = '*';
	//DIV
	public static final int	T_DIV   = '/';
	
	public static final int	T_NOT   = '!';
	public static final int	T_EQUAL = '=';
	public static final int	T_LESS  = '<';
	public static final int	T_GREAT = '>';
	//leftbracket
	public static final int T_LBRACKET = '(';
	//rightbracket
	public static final int T_RBRACKET = ')';
	//comma
	public static final int	T_COMMA = ',';
	
	public static final int	T_LESSEQUAL  = -10;
	public static final int	T_GREATEQUAL = -11;
	public static final int	T_NOTEQUAL   = -12;
	
	/* token type for values */
	public static final int	T_EOF     = -1;
	public static final int	T_EOL     = (int) '\n';
	public static final int	T_INT     = -2;
	public static final int	T_REAL    = -3;
	public static final int	T_WORD    = -4;
	public static final int	T_STRING  = -5;
	/* datetime type */
	public static final int	T_DATE    = -6;
	/* register symbol */
	public static final int	T_ID      = -7;
	/* function symbol */
	public static final int	T_FUNID   = -8;
	
	public static final int	T_ERROR   = -9;

	public static final int	T_AND = -14;
	public static final int	T_OR  = -15;
	
	public static final int	T_BOOLEAN = -18;
	
	public static final int	T_NIL     = -19;
	public static final int	T_NOTHING = -20;
	public static final int	T_ENDLINE = -21;

	/* token type. may be one of the token type constants */
	private int    fieldType = 0;
	/* attribute of the token. if it's string or item's properity: $test */
	private String fieldString = new String();
	
	/**
	 * constructor
	 * @param name the token's value
	 * @param type the token's type.
	 */
	public SignConstant(String name, int type) {
		setString(name);
		setType(type);
	}
	
	/**
	 * get the word
	 * @return token's value
	 */
	public String getString() {
		return fieldString;
	}
	
	/**
	 * get the type
	 * @return token's type
	 */
	public int getType() {
		return fieldType;
	}
	
	/**
	 * set the token's string
	 * @param string the symbol of token
	 */
	public void setString(String string) {
		fieldString = string;
	}
	
	/**
	 * set the token's type 
	 * @param type the type of token
	 */
	public void setType(int type) {
		fieldType = type;
	}
}
