// Stand-in for the RongCloud IM SDK (io.rong.imlib): a working in-process message store. connect() takes a token
// (the user id is the token's part before its first ":" if any, else the whole token), messages sent to a user
// are stored in the sender's and the receiver's conversations, unread counts and their observers follow the
// store; nothing leaves the process.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names a message type ("app:..." object name) and whether it is stored and counted as unread. */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
	int NONE = 0;
	int ISPERSISTED = 1;
	int ISCOUNTED = 3;
	int STATUS = 16;

	String value() default "";

	int flag() default ISCOUNTED;
}
