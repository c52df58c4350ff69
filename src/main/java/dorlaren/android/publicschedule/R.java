package dorlaren.android.publicschedule;

public final class R {
	private R() {
	}
}
