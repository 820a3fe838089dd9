package com.ellelin.mobile.crosspromo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.google.flatbuffers.FlatBufferBuilder;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.crosspromo.pojos.PojoBanner;
import com.ellelin.mobile.crosspromo.pojos.PojoCampaign;
import com.ellelin.mobile.crosspromo.pojos.PojoProduct;
import com.ellelin.mobile.utils.RenderingThreadRunner;
import com.fenvavel.Banner;
import com.fenvavel.Product;
import com.fenvavel.VGCrossPromo;
import com.fenvavel.VGLoadError;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Internal class to communicate with native part of the Cross Promo SDK
 */
public class CrossPromoProvider {
    // region Passing commands to native part

    /**
     * Initialize the SDK
     *
     * @param placementId the placement id
     * @param appId       the application id
     */
    public void startWithAppId(int placementId, String appId) {
        // The context must be a BaseActivity; any other context fails this cast with
        // ClassCastException.
        VGCrossPromo.startWithAppId((BaseActivity) AndroidModules.ContextProvider.getContext(), placementId, appId);
    }

    /**
     * Request products with banners for current campaign
     *
     * @param pointer       associated delegate pointer
     * @param responsePtr   pointer to the unmanaged delegate method
     */
    public void requestCampaignItems(final long pointer, final long responsePtr)
    {
        // Both callbacks pass pointer and responsePtr back unchanged, so the native side can route
        // the result to the delegate that asked for it.
        VGCrossPromo.requestCampaignItems(new VGCrossPromo.ProductsListener() {
            @Override
            public void onResponse(List<Product> products) {
                // Each response gets a fresh builder. The finished buffer is copied out because
                // the native method takes a byte array.
                final FlatBufferBuilder builder = new FlatBufferBuilder();
                builder.finish(writeCampaign(builder, products));
                // After finish the data runs from the buffer's position to its end, not from zero,
                // so remaining() is its exact size.
                byte[] array = new byte[builder.dataBuffer().remaining()];
                builder.dataBuffer().get(array, 0, array.length);

                // Error codes are VGLoadError ordinals, so reordering that enum changes the codes
                // the native side receives.
                campaignItemsResponse(pointer, responsePtr, VGLoadError.NO_ERROR.ordinal(), array);
            }

            @Override
            public void onFailure(final VGLoadError error) {
                // On failure the payload is null, so the native side has to check the error code
                // before it reads the payload.
                campaignItemsResponse(pointer, responsePtr, error.ordinal(), null);
            }
        });
    }

    /**
     * Download the banner image
     *
     * @param pointer       associated delegate pointer
     * @param responsePtr   pointer to the unmanaged delegate method
     */
    public void requestImageWithBanner(final long pointer, final long responsePtr, byte[] banner) {
        // ByteBuffer.wrap shares the array, so the Banner below reads id and checksum lazily from
        // these bytes. They use the PojoBanner layout that writeBanner produces.
        final PojoBanner pojoBanner = PojoBanner.getRootAsPojoBanner(ByteBuffer.wrap(banner));

        VGCrossPromo.requestImageWithBanner(new Banner() {
            @Override
            public int getId() {
                return pojoBanner.id();
            }

            @Override
            public String getCookie() {
                return pojoBanner.checksum();
            }
        }, new Banner.ImageListener() {
            @Override
            public void onFailure(final VGLoadError error) {
                // On failure width, height and format are zero and the pixel array is null.
                bannerImageResponse(pointer, responsePtr, error.ordinal(), 0, 0, 0, null);
            }

            @Override
            public void onResponse(final Bitmap image) {
                // 32 is the bits per pixel of the array built by rgbaValuesFromBitmap, four bytes
                // per pixel.
                bannerImageResponse(pointer, responsePtr, VGLoadError.NO_ERROR.ordinal(),
                        image.getWidth(), image.getHeight(), 32,
                        rgbaValuesFromBitmap(image));
            }
        });
    }

    /**
     * Open application by cross promotion link
     *
     * @param pointer presenter instance pointer
     * @param responsePtr virtual table pointer on cpp side
     * @param bundleId bundle id of the product to open
     * @param ref reference of the product to open
     */
    public void openProduct(
            final long pointer,
            final long responsePtr,
            final String bundleId,
            final String ref
    ) {
        VGCrossPromo.openProduct(
                new Product() {
                    @Override
                    public String getBundleId() {
                        return bundleId;
                    }

                    @Override
                    public String getRef() {
                        return ref;
                    }
                },
                new VGCrossPromo.ProductOpenListener() {
                    @Override
                    public void onResponse(boolean result) {
                        openProductResponse(pointer, responsePtr, result);
                    }
                }
        );
    }

    public void setCustomServerURL(String url) {
        VGCrossPromo.setCustomServerURL(url);
    }

    // endregion

    // region Commanding native part

    /**
     * @param pointer       associated delegate pointer
     * @param responsePtr   pointer to method imported in the cpp
     * @param errorCode     error code
     * @param pojoCampaign  serialized campaign
     */
    private void campaignItemsResponse(final long pointer, final long responsePtr, final int errorCode, final byte[] pojoCampaign) {
        //noinspection Convert2Lambda
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                native_campaignItemsResponse(pointer, responsePtr, errorCode, pojoCampaign);
            }
        });
    }

    /**
     * @param pointer       associated delegate pointer
     * @param responsePtr   pointer to unmanaged function
     * @param errorCode     error code
     * @param width         image width
     * @param height        image height
     * @param format        bits per pixel
     * @param pixels        array of pixel components
     */
    private void bannerImageResponse(final long pointer, final long responsePtr, final int errorCode, final int width, final int height, final int format, final byte pixels[]) {
        //noinspection Convert2Lambda
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                native_bannerImageResponse(pointer, responsePtr, errorCode, width, height, format, pixels);
            }
        });
    }

    /**
     *
     * @param pointer presenter pointer
     * @param responsePtr   pointer to the unmanaged delegate method
     * @param isOpened true if product was opened successfully
     */
    private void openProductResponse(
            final long pointer,
            final long responsePtr,
            final boolean isOpened
    ) {
        //noinspection Convert2Lambda
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                native_openProductResponse(pointer, responsePtr, isOpened);
            }
        });
    }
    // endregion

    // region Private methods

    /**
     * Write banner object to flatbuffers
     *
     * @param builder       the flatbuffers builder object
     * @param banner        banner object
     * @return              integer pointer to the table inside the flatbuffers
     */
    private int writeBanner(FlatBufferBuilder builder, Banner banner) {
        // The string must be created before createPojoBanner opens the table, because FlatBuffers
        // cannot build a string while a table is open.
        int cookie = builder.createString(banner.getCookie());
        return PojoBanner.createPojoBanner(builder, banner.getId(), cookie);
    }


    /**
     * Write product item to flatbuffers builder
     *
     * @param builder       the flatbuffers builder object
     * @param product       product object
     * @return              integer pointer to the table inside the flatbuffers
     */
    private int writeProduct(FlatBufferBuilder builder, Product product) {
        // Banner tables are written first. Every nested object must exist before the table that
        // refers to it.
        int nodes[] = new int[product.getBanners().size()];
        for(int i = 0; i < nodes.length; i++) {
            nodes[i] = writeBanner(builder, product.getBanners().get(i));
        }

        final int bundleId = builder.createString(product.getBundleId());
        final int ref = builder.createString(product.getRef());
        final int minVersion = builder.createString(product.getMinOsVersion());
        // The product name is stored through the offset named location.
        final int location = builder.createString(product.getName());
        // Banner offsets keep list order, and an empty banner list gives an empty vector.
        final int bannersVector =  PojoProduct.createBannersVector(builder, nodes);

        return PojoProduct.createPojoProduct(
                builder,
                bannersVector,
                bundleId,
                ref,
                product.getId(),
                minVersion,
                location,
                product.getPlatformId());
    }

    /**
     * Write campaign item to flatbuffers builder
     *
     * @param builder       the flatbuffers builder object
     * @param products       products list
     * @return              integer pointer to the table inside the flatbuffers
     */
    private int writeCampaign(FlatBufferBuilder builder, List<Product> products) {
        // Products are written in list order. An empty list still yields a valid campaign with an
        // empty products vector, and it is sent with NO_ERROR.
        final int[] productNodes = new int[products.size()];

        for(int i = 0; i < productNodes.length; i++) {
            final int position = writeProduct(builder, products.get(i));
            productNodes[i] = position;
        }

        final int productsVector = PojoCampaign.createProductsVector(builder, productNodes);
        return PojoCampaign.createPojoCampaign(builder, productsVector);
    }

    /**
     * Retrieve rgba values as bytes from Java Bitmap representation.
     *
     * @param bitmap        the source bitmap to read from
     * @return              rgba result array
     */
    private byte[] rgbaValuesFromBitmap(final Bitmap bitmap) {
        // A new ColorMatrix is the identity, so this filter leaves colours unchanged. Drawing onto
        // an ARGB_8888 bitmap converts any source config to 32-bit pixels first.
        ColorMatrix matrixGrayscale = new ColorMatrix();
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrixGrayscale);

        Bitmap argb8888 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(argb8888);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The array holds four bytes per pixel in R, G, B, A order. A 100x50 image needs 20000
        // bytes.
        byte[] imgData = new byte[w * h * 4];

        int[] mPixelsColors = new int[w * h];
        // Pixels are row-major with stride w, so pixel (x, y) is at index y * w + x and its bytes
        // start at 4 * (y * w + x).
        argb8888.getPixels(mPixelsColors, 0, w, 0, 0, w, h);

        for (int i = 0; i < w * h; i++) {
            // Channels are 0..255, and the byte cast keeps the low eight bits, so 200 is stored as
            // -56 with the same bit pattern.
            int px = mPixelsColors[i];
            // Alpha is always written as fully opaque
            byte red = (byte) Color.red(px);
            byte green = (byte) Color.green(px);
            byte blue = (byte) Color.blue(px);
            byte alpha = (byte) 0xFF;

            imgData[i * 4 + 0] = red;
            imgData[i * 4 + 1] = green;
            imgData[i * 4 + 2] = blue;
            imgData[i * 4 + 3] = alpha;
        }
        return imgData;
    }
    // endregion

    // region Native methods

    /**
     *
     * @param pointer       associated delegate pointer
     * @param responsePtr   pointer to method imported in the cpp
     * @param errorCode     error code
     * @param pojoCampaign  serialized campaign
     */
    private native void native_campaignItemsResponse(final long pointer, final long responsePtr, final int errorCode, byte[] pojoCampaign);

    /**
     *
     * @param pointer       associated delegate pointer
     * @param responsePtr   pointer to unmanaged function
     * @param errorCode     error code
     * @param width         image width
     * @param height        image height
     * @param format        bits per pixel
     * @param pixels        array of pixel components
     */
    private native void native_bannerImageResponse(final long pointer, final long responsePtr, final int errorCode, final int width, final int height, final int format, byte[] pixels);


    /**
     * @param pointer presenter pointer
     * @param responsePtr   pointer to the unmanaged delegate method
     * @param isOpened true if product was opened successfully
     */
    private native void native_openProductResponse(
            final long pointer,
            final long responsePtr,
            final boolean isOpened
    );
    // endregion

}
