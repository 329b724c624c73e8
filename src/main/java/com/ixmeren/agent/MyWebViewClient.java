/*
 * Drives a WebView's navigation and the screens shown around it. mailto and tel links are passed
 * to external apps, and every other link loads inside the same view. Starting a page shows the
 * splash and clears Global.isNoConnect. A load error sets that flag and fills a localized
 * no-connection panel. Finishing a page hides the splash, and only when no error was flagged does
 * it hide the panel. On the first successful load it also stores the site's scheme and host in
 * Global.urlFinal and starts the RefreshApp update check.
 */
package com.ixmeren.agent;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MyWebViewClient extends WebViewClient {
    /**
     * Overlay shown from page start until the page finishes or fails.
     */
    FrameLayout splashView;
    FrameLayout loaderView;
    MainActivity mainActivity;

    public MyWebViewClient(FrameLayout loaderView, FrameLayout splashView, MainActivity mainActivity) {
        this.loaderView = loaderView;
        this.splashView = splashView;
        this.mainActivity = mainActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("mailto:") || url.startsWith("tel:")) {
            try {
                mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Log.d("MYLOG", "no app for " + url);
            }
            return true;
        }
        // The URL is loaded into this same view, so pages stay inside the app and do not open a
        // browser.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Each new load starts unflagged. onReceivedError sets the flag again if this load fails.
        Global.isNoConnect = false;
        splashView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        splashView.setVisibility(View.GONE);
        // A failed load still reaches onPageFinished, so the flag set by onReceivedError keeps the
        // error panel visible here.
        if (!Global.isNoConnect) {
            mainActivity.notConnectView.setVisibility(View.GONE);
            String urlFinal = view.getUrl();
            Log.d("MYLOG", "WebView url=" + urlFinal);
            if (Global.urlFinal.equals("") && urlFinal != null && !urlFinal.equals("")) {
                Uri uri = Uri.parse(urlFinal);
                Global.urlFinal = uri.getScheme() + "://" + uri.getHost();
                Log.d("MYLOG", "urlFinal=" + Global.urlFinal);
                // This must follow the assignment, because RefreshApp.run builds its request URL
                // from Global.urlFinal.
                RefreshApp.run(mainActivity);
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        Global.isNoConnect = true;

        String text1 = "It seems that problems with the Internet or with connection to our server arose. Please check your connection or try the app later.";
        String text2 = "If the problem persists for a long time, please let us know by email";
        String buttonText = "Try again";

        // The English texts stay in place when the language is null or is not one of the six codes
        // handled below.
        String lang = Utils.getLang();
        if (lang != null) {
            switch (lang) {
                case "es":
                    text1 = "Parece que ha habido un problema con Internet o con la conexión a nuestro servidor. Comprueba tu conexión o vuelve a probar la aplicación más tarde.";
                    text2 = "Si el problema no se resuelve, avísanos por correo electrónico a";
                    buttonText = "Intentar de nuevo";
                    break;
                case "pt":
                    text1 = "Parece que surgiram problemas com a Internet ou com a conexão ao nosso servidor. Por favor, verifique sua conexão ou experimente o aplicativo mais tarde.";
                    text2 = "Se o problema persistir por um longo tempo, por favor informe-nos por e-mail";
                    buttonText = "Tentar novamente";
                    break;
                case "fr":
                    text1 = "Il semble y avoir un problème avec votre connexion Internet ou avec la connexion à notre serveur. Veuillez vérifier votre connexion ou réessayez plus tard.";
                    text2 = "Si le problème persiste de manière prolongée, veuillez nous en informer par courrier électronique :";
                    buttonText = "Réessayer";
                    break;
                case "nl":
                    text1 = "Het lijkt erop dat er problemen met het internet of met de verbinding met onze server zijn opgetreden. Controleer uw verbinding of probeer de app later nog eens.";
                    text2 = "Als het probleem lang blijft aanhouden, laat het ons dan weten via e-mail";
                    buttonText = "Probeer het opnieuw";
                    break;
                case "ru":
                    text1 = "Похоже, отсутствует Интернет или пропала связь с нашим сервером. Пожалуйста, проверьте ваше соединение или зайдите в приложение позднее.";
                    text2 = "Если проблема сохраняется длительное время, пожалуйста, сообщите нам об этом по электронной почте";
                    buttonText = "Повторить попытку";
                    break;
                case "cs":
                    text1 = "Vypadá to, že nastal problém s připojením k internetu nebo k našemu serveru. Zkontrolujte prosím své připojení nebo aplikaci zkuste později.";
                    text2 = "Pokud bude problém přetrvávat po delší dobu, dejte nám prosím vědět e-mailem na";
                    buttonText = "Zkusit znovu";
                    break;
            }
        }

        TextView textView1 = mainActivity.findViewById(R.id.notConnectText1);
        TextView textView2  = mainActivity.findViewById(R.id.notConnectText2);
        Button button = mainActivity.findViewById(R.id.notConnectButton);

        textView1.setText(Html.fromHtml(text1));
        // The support address is appended as an HTML anchor. Html.fromHtml turns it into a link
        // span, and the LinkMovementMethod set below lets taps on it open the mail link.
        textView2.setText(Html.fromHtml(text2 + " <a href=\"mailto:help@support.example\">help@support.example</a>."));
        button.setText(buttonText);

        textView1.setMovementMethod(LinkMovementMethod.getInstance());
        textView2.setMovementMethod(LinkMovementMethod.getInstance());

        mainActivity.notConnectView.setVisibility(View.VISIBLE);

        // The splash is hidden here as well, so it cannot cover the error panel.
        splashView.setVisibility(View.GONE);
    }
}
