/*
 * Server-side Binder for the ILocationHelperServiceAIDL interface, which dispatches on the
 * transaction code. The code equal to IBinder.INTERFACE_TRANSACTION replies with the descriptor.
 * Code 1 reads an int, uses it as a notification id and puts the owning LocationHelperService
 * briefly into the foreground. Other codes go to Binder's default handling.
 */
package app.run;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.example.hongqingting.LocationHelperService;
import com.example.hongqingting.R;

public final class LocationHelperStub extends Binder implements IInterface {
    public final LocationHelperService service;

    public LocationHelperStub(LocationHelperService service) {
        super();
        this.service = service;
        String interfaceName = "com.example.hongqingting.ILocationHelperServiceAIDL";
        // Registers this object under the descriptor, so queryLocalInterface with the same name
        // returns it within the process.
        this.attachInterface(this, interfaceName);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // The range 1 to 16777215 is FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION. Callers in
        // that range must write the matching interface token first, or enforceInterface throws
        // SecurityException.
        if (code >= 1 && code <= 16777215) {
            String interfaceName = "com.example.hongqingting.ILocationHelperServiceAIDL";
            data.enforceInterface(interfaceName);
        }

        if (code == 1598968902) {
            String interfaceName = "com.example.hongqingting.ILocationHelperServiceAIDL";
            reply.writeString(interfaceName);
            return true;
        } else if (code == 1) {
            int flag = data.readInt();
            LocationHelperService service = this.service;
            Context context = service.getApplicationContext();
            String notificationService = "notification";
            Object serviceObject = context.getSystemService(notificationService);
            NotificationManager notificationManager = (NotificationManager) serviceObject;

            String contextName = context.getPackageName();
            String channelTitle = "BackgroundLocation";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The package name serves as the channel id, so each call re-creates the same channel
            // rather than adding a new one. The constructor needs API 26 or later.
            NotificationChannel channel = new NotificationChannel(contextName, channelTitle, importance);
            channel.enableLights(true);
            int color = Color.BLUE;
            channel.setLightColor(color);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);

            Notification.Builder notificationBuilder = new Notification.Builder(context, contextName);
            Notification.Builder contentBuilder = notificationBuilder.setSmallIcon(R.drawable.ic_notification);
            String notificationText = "后台为您持续定位中";
            contentBuilder.setContentText(notificationText).setWhen(System.currentTimeMillis());

            Notification notification = notificationBuilder.build();
            // stopForeground(true) straight after startForeground removes the notification again
            // within this same transaction.
            service.startForeground(flag, notification);
            service.stopForeground(true);

            // Writes the success header that the caller's readException expects.
            reply.writeNoException();
            return true;
        } else {
            return super.onTransact(code, data, reply, flags);
        }
    }
}
