package com.cylalix.e.errors;

/**Intent意图调用返回的错误
 */
public interface IntentErrors {
	/*调用Intent返回的错误*/
	String intentError="INTENT_ERROR"; 
	
}
