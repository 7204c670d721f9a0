/*
 * Builds random strings from ranges written like "a-z|0-9|A-Z". The public random parses and
 * orders each range. The private random then picks one range at random for every output element,
 * emitting a character from a letter range or a decimal integer from a numeric one, with an
 * optional delimiter in between. All calls share one Random, and the public method is synchronized
 * on the class.
 */
package com.welbera.cbif.util.algorithm;

import java.util.Random;
import java.util.StringTokenizer;

public class RandomString {
	 private static final Random RANDOM = new Random();

	 /** 按取值范围随机生成字符串 */
	 private static String random(     
	         int count,     
	             String[][] scopes,     
	             String delim,    
	             Random random ) {  
	         if (count == 0) return "";   
	         else if (count < 0) {
	             throw new IllegalArgumentException(
	         "Requested random string length "+count+" is less than 0.");
	         }
	         // flag records whether any single-character range touches 'A'..'z', and number
	         // whether any range touches a digit or has a multi-character bound; the scan stops
	         // once both are set.
	         int x = scopes.length;
	         boolean flag = false;
	         boolean number = false;
	         for(int i = 0 ; i < x ;i++){
	         	String[] scope = scopes[i];
	         	String start = scope[0];
	         	String end = scope[1];
	         
	         	if(flag && number) break;
	         	if(start.length() <= 1 && end.length() <= 1){
	         		char star = start.charAt(0);
	         		char en = end.charAt(0);
	         		if(!number && ((star >= '0' && star <= '9') || (en >= '0' && en <= '9'))){
	         			number = true;
	         		}
	         		if(!flag && ((star >= 'A' && star <= 'z') || (en >= 'A' && en <= 'z'))){
	         			flag = true;
	         		}	         		
	         	}else{
	         		number = true;
	         	}
	         }
	         if(!flag && !number) {
	         	throw new IllegalArgumentException("取值范围错误。");
	         }
	         StringBuffer buffer = new StringBuffer();
	         while ( count-- != 0 ) {     
	         	int randomInt = random.nextInt(x);
		 		boolean nNumFlag = true;
		 		int star = 0;
		 		int en = 0;
		 		try{
		 			// A bound that parses as an integer makes the element numeric; otherwise its
		 			// character code is used, e.g. "a-z" gives star 97 and en 122.
		 			star = Integer.parseInt(scopes[randomInt][0]);
		 		}catch(NumberFormatException e){
		 			nNumFlag = false;
		 			star = scopes[randomInt][0].charAt(0);
		 		}
		
		 		try{
		 			en = Integer.parseInt(scopes[randomInt][1]);
		 		}catch(NumberFormatException e){
		 			en = scopes[randomInt][1].charAt(0);
		 		}
		 		// The span is inclusive: for "1-10", i is 10 and num is 1..10.
		 		int i = en - star +1;
		 		int num1 = random.nextInt(i);
		 		int num = num1+star;
		 		char c = ' ';
			 			 		
		 		if(flag && !nNumFlag){
		 			c = (char)num;
		 		}else{
		 			// A numeric range appends the whole integer, so "10-99" contributes two digits
		 			// per element.
		 			buffer.append(num);
		         	// count was already decremented, so no delimiter follows the last element,
		         	// e.g. count 3 with "," gives "x,y,z".
		         	if( delim != null && count > 0 ){ buffer.append(delim); }
		         	continue;
		 		}
		     	boolean flag1 = flag && number && Character.isLetterOrDigit(c);
		     	boolean flag2 = flag && Character.isLetter(c);
		     	// Characters inside 'A'..'z' that are not letters, such as '[' or '_', fail these
		     	// tests, and count++ makes the loop draw again.
		     	if( flag1 || flag2 || (number && Character.isDigit(c)) || !flag && !number) {
		     	    buffer.append(c);
		     	    if( delim != null && count > 0 ){ buffer.append(delim); }
		     	} else {     
		     	    count++;
		     	} 
	         }   
	         return buffer.toString();   
	     }

	 public synchronized static String random( int count ,String scope,String delim) {
	     // Rules are split on '|' and each rule at its first '-', so a negative bound cannot be
	     // written.
	     StringTokenizer token = new StringTokenizer(scope,"|");
	 	int x = token.countTokens();
	 	String[][] scopes = new String[x][2];
	 	int size = 0;
	 	while(token.hasMoreTokens()){
	 		String rule = token.nextToken();
	 		String s1 = rule.substring(0,rule.indexOf("-"));
	 		String s2 = rule.substring(rule.indexOf("-")+1,rule.length());
	 	 		
	 		String sw;
	 		// Single-character bounds are ordered by character code and longer ones as integers,
	 		// so "20-5" becomes 5..20; a non-integer multi-character bound is rejected.
	 		if(s1.length() <= 1 && s2.length() <= 1){
	 			if(s1.charAt(0) > s2.charAt(0)){
	 				sw = s2;
	 				s2 = s1;
	 				s1 = sw;
	 			}
	 		}else{
	 			try{
	 				if(Integer.parseInt(s1) > Integer.parseInt(s2)){
	 					sw = s2;
	 					s2 = s1;
	 					s1 = sw;
	 				}
	 			}catch(NumberFormatException e){
	 				throw new IllegalArgumentException("取值范围设定错误 "+s1+ " 或 "+ s2+" 不是一个有效地范围值.");
	 			}
	 		}
	 		scopes[size][0] = s1;
	 		scopes[size++][1] = s2;
	 	}
         return random(count,scopes,delim,RANDOM);
     } 
}
