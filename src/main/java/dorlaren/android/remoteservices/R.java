package dorlaren.android.remoteservices;

public final class R {

    private R() {
       
    }
    
}
