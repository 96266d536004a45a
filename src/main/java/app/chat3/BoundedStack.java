package app.chat3;

import java.util.Stack;

public final class BoundedStack extends Stack {
	private int maxSize = 10; // maximum amount of objects to keep on stack
	@Override
	public Object push(Object object) {
		while(size() >= maxSize) remove(0);
		return (super.push(object));
	}
}
