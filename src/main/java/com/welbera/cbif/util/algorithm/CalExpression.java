/*
 * Evaluates arithmetic expressions given as strings, with + - * /, parentheses and decimal
 * numbers. compute first normalises the text with prepareExpression: it strips spaces, inserts
 * implied multiplication, checks parentheses and appends the "#" end marker. parseExpression then
 * splits that text into number and single-character operator tokens. Finally compute runs a
 * two-stack operator-precedence evaluation driven by the Sequence table through precede. All
 * working state is local to each compute call, and the static tables are only read.
 */
package com.welbera.cbif.util.algorithm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;
import java.util.StringTokenizer;

/** 
 * 表达式Num1opNum2中 Num1<op>Num2 = 1 or -1 or 0 or "?"依赖与运算符op
 */
public class CalExpression {

	/** 运算符 */
	private static final String[] Operators = { "+", "-", "*", "/", "(", ")",
			"#" };
	/** 数字集合 */
	private static final String Numbers = "1234567890.";
	/** 运算符优先级 */
	private static final byte[][] Sequence = {
		{1,1,-1,-1,-1,1,1},
		{1,1,-1,-1,-1,1,1},
		{1,1,1,1,-1,1,1},
		{1,1,1,1,-1,1,1},
		{1,1,1,1,1,0,2},
		{1,1,1,1,-1,1,1},
		{-1,-1,-1,-1,2,-1,1}};
	
	/** 比较两个运算符的优先级 */
	private static byte precede(String leftOperator,String rightOperator) {
		// The row is the operator on top of the stack and the column is the incoming one, both in
		// Operators order. A result of -1 pushes the incoming operator, 0 pairs '(' with ')', 1
		// reduces, and 2 marks an illegal pair such as '#' followed by '('.
		return Sequence[getOperatorIndex(leftOperator)][getOperatorIndex(rightOperator)];
	}

	/** 获得运算符号下标 */
	private static int getOperatorIndex(String operator) {
		// Linear search whose -1 result is how isOperator and parseExpression tell a number
		// character from one of the seven operator characters.
		int index = -1;
		for (int i = 0; i < Operators.length; i++) {
			if (operator.equals(Operators[i])) {
				index = i;
				break;
			}
		}
		return index;
	}

	/** 二目运算 */
	private static double calculate(String number1, String opreator,String number2) throws Exception {
		// Operands arrive as strings from the data stack, and compute turns the double result back
		// into a string; a token such as "1.2.3" fails here with NumberFormatException.
		double num1 = Double.parseDouble(number1);
		double num2 = Double.parseDouble(number2);
		if (opreator.equals("+"))
			return num1 + num2;
		else if (opreator.equals("-"))
			return num1 - num2;
		else if (opreator.equals("*"))
			return num1 * num2;
		else if (opreator.equals("/"))
			return num1 / num2;
		else if (opreator.equalsIgnoreCase("max("))
			return Math.max(num1, num2);
		else if (opreator.equalsIgnoreCase("min("))
			return Math.min(num1, num2);
		else
			throw new Exception("Operator " + opreator + " not defined.");
	}

	/** 一目运算 */
	private static double calculate(String number, String opreator) throws Exception {
		double num1 = Double.parseDouble(number);
		if (opreator.equals("sin(")) {
			return Math.sin(num1);
		} else if (opreator.equalsIgnoreCase("cos(")) {
			return Math.cos(num1);
		} else if (opreator.equalsIgnoreCase("tan(")) {
			return Math.tan(num1);
		} else if (opreator.equalsIgnoreCase("ctg(")) {
			return Math.atan(num1);
		} else if (opreator.equalsIgnoreCase("abs(")) {
			return Math.abs(num1);
		} else {
			throw new Exception("Operator " + opreator + " not defined.");
		}
	}

	/**
	 * Consecutive digit and dot characters merge into one number token, while each operator
	 * character becomes its own token, e.g. "12*(3+4)#" gives [12, *, (, 3, +, 4, ), #]. Blank
	 * characters are skipped and any other character throws.
	 */
	private static ArrayList parseExpression(String exp) throws Exception {
		ArrayList al = new ArrayList();
		String temp;
		for (int i = 0; i < exp.length(); i++) {
			temp = exp.substring(i, i + 1);
			if (!temp.trim().equals("")) {
				if (Numbers.indexOf(temp) < 0
						&& getOperatorIndex(temp) == -1) {
					throw new Exception("表达式输入错误");
				}

				int len = al.size();
				if (len == 0) {
					al.add(temp);
				} else {
					String s = (String) al.get(len - 1);
					if (getOperatorIndex(s) > -1) {
						al.add(temp);
					} else {
						if (getOperatorIndex(temp) > -1) {
							al.add(temp);
						} else {
							// The previous token is a number and this character is a digit or dot,
							// so the number is extended in place.
							al.set(len - 1, s + temp);
						}
					}

				}

			}
		}
		return al;
	}


	private static boolean isOperator(String s) {
		if (getOperatorIndex(s) > -1) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isOperator(char c) {
		String s = String.valueOf(c);
		if (getOperatorIndex(s) > -1) {
			return true;
		} else {
			return false;
		}
	}

	private static String prepareExpression(String exp) throws Exception {
		char c, c0, c1;
		int leftC = 0;
		int rightC = 0;
		exp = replace(exp, " ", "");
		for (int i = 0; i < exp.length(); i++) {
			c = exp.charAt(i);
			c0 = ' ';
			c1 = ' ';
			if (i > 0) {
				c0 = exp.charAt(i - 1);
			}
			if (i < exp.length() - 1) {
				c1 = exp.charAt(i + 1);
			}
			// An operator directly after '.', as in "3.+1", is rejected here.
			if (isOperator(c) && i > 0 && c0 == '.') {
				throw new Exception("表达式中" + c0 + c + c1 + "处有错误");
			} else if (c == '(') {
				leftC++;
				if (i > 0 && isNumber(exp.charAt(i - 1))) {
					/* 数字后紧跟(时，在(前插入乘号 */
					exp = exp.substring(0, i) + "*" + exp.substring(i);
					// Step past the inserted '*' and the already counted '(' so the loop resumes
					// after them, e.g. "2(3)" becomes "2*(3)".
					i = i + 1;
				}

			} else if (c == ')') {
				rightC++;
				if (exp.length() > i + 1 && isNumber(exp.charAt(i + 1))) {
					/* )后紧跟数字时，在)后插入乘号 */
					exp = exp.substring(0, i + 1) + "*" + exp.substring(i + 1);
					// Skip the inserted '*' so the digit after it is examined next, e.g. "(3)2"
					// becomes "(3)*2".
					i = i + 1;
				}


			} else if (!isNumber(c) && getOperatorIndex(String.valueOf(c)) < 0) {
				// 既不是数字，也不是运算符号
				throw new Exception("表达式错误，非法字符：" + c
						+ "检查表达式\n如为不可见字符检查是否有\\存在.");
			}

		}
		// Only totals are compared, not nesting order.
		if (leftC != rightC) {
			throw new Exception("'(' 与 ')' 数量不匹配");
		}
		// The table marks '#' followed by '(' as illegal, so a leading '(' gets "1*" in front,
		// e.g. "(2+3)" becomes "1*(2+3)".
		if (exp.startsWith("(")) {
			exp = "1*" + exp;
		}
		// Only a leading minus is rewritten as subtraction from zero, e.g. "-5" becomes "0-5".
		if (exp.startsWith("-")) {
			exp = "0" + exp;
		}
		if (exp.startsWith(")")) {
			throw new Exception("表达式错误，不能以)开始");
		}

		exp = exp + "#";
		return exp;
	}

	/**
	 * StringTokenizer treats s1 as a set of delimiter characters and drops empty tokens, and s2
	 * follows every token. With an empty s2, as prepareExpression passes, spaces simply vanish.
	 */
	private static String replace(String exp, String s1, String s2) {
		java.util.StringTokenizer st = new java.util.StringTokenizer(exp, s1);
		String temp = "";
		while (st.hasMoreTokens()) {
			temp = temp + st.nextToken() + s2;
		}
		return temp;
	}


	public static boolean isNumber(char ch) {
		String s = String.valueOf(ch);
		if (Numbers.indexOf(s) > -1) {
			return true;
		} else {
			return false;
		}
	}


	/** 名称: compute 描述: 表达式求值 返回: double 参数: exp 抛出: Exception */
	public static double compute(String exp) throws Exception {
		exp = prepareExpression(exp);
		ArrayList expression = parseExpression(exp);
		java.util.Stack operator = new java.util.Stack();// 操作符栈
		java.util.Stack datas = new java.util.Stack();// 操作数栈
		
		// 先放入结束标志“#”
		operator.push("#");
		Iterator iter = expression.iterator();
		String temp = (String) iter.next();
		/* 从左至右 ，逐个字符处理 */
		while (!(temp.equals("#") && operator.peek().equals("#"))) {
			int index = getOperatorIndex(temp);
			if (index < 0) {
				// 将输入流中的操作数存入数值栈，并指向下一字符

				datas.push(temp);
				temp = (String) iter.next();
			} else {

				switch (precede((String) operator.peek(), temp)) {
					case -1:
						// 增加一个运算符并指向下一个字符
						operator.push(temp);
						temp = (String) iter.next();
						break;
					case 0:
						// 脱括号并接收下一操作符
	
						operator.pop();
						temp = (String) iter.next();
						break;
					case 1:
						// Row '(' gives 1 against every arithmetic operator, so this branch stacks
						// the operator inside the parentheses instead of reducing.
						if(operator.peek().equals("(")) {
							operator.push(temp);
							temp = (String) iter.next();
							break;
						}
						// 退算符并作相应运算
						String rightNum;
						String leftNum;
						// The right operand is on top, so it is popped first; temp is not
						// advanced, so the same incoming operator is compared again with the new
						// top.
						rightNum = (String) datas.pop();
						leftNum = (String) datas.pop();
						datas.push(String.valueOf(calculate(leftNum,(String) operator.pop(), rightNum)));

						break;
					case 2:
						// Value 2 marks an illegal pair, e.g. '(' still on the stack when '#'
						// arrives.
						expression.clear();
						operator.clear();
						datas.clear();

						throw new Exception("表达式错误");
				}
			}
		}
		// The remaining value is either an input number string or a String.valueOf(double) from a
		// reduction.
		return Double.parseDouble(String.valueOf(datas.pop()));
	}
}
