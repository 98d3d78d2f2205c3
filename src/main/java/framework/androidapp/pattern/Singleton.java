/*
 * Stateless singleton template: a private constructor, a lazily created holder instance, and a
 * clone that always throws.
 */
package framework.androidapp.pattern;

public class Singleton {

	//////////////////////////////////////////////////////
	// Singleton implementation
	//////////////////////////////////////////////////////
	public static Singleton getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private Singleton() {
	}

	private static class SingletonHolder {
		/**
		 * Created when SingletonHolder is first touched, which happens only inside getInstance.
		 */
		private static final Singleton INSTANCE = new Singleton();
	}

	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
}
