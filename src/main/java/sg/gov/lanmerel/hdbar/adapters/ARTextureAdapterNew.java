/*
 * Shows one card per entry in the texture list. Each card's image comes from the remote texture
 * base URL through Picasso when the entry is non-empty, and otherwise from a numbered PNG in the
 * app assets. Each card is labelled "Package A", "Package B" and so on by its position. Tapping a
 * card smoothly scrolls the activity's texture RecyclerView so that card's centre moves to the
 * list's centre.
 */
package sg.gov.lanmerel.hdbar.adapters;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import sg.gov.lanmerel.hdbar.AugmentedRealityMainActivity;
import sg.gov.lanmerel.hdbar.R;

public class ARTextureAdapterNew extends RecyclerView.Adapter<ARTextureAdapterNew.ImageViewHolder> {

    private String TAG = ARTextureAdapterNew.class.getSimpleName();
    private AugmentedRealityMainActivity augmentedRealityMainActivity;
    /**
     * Entries may be null or empty; those positions fall back to the bundled asset image, so the
     * list length alone sets how many cards are shown.
     */
    public ArrayList<String> textures;

    public ARTextureAdapterNew(AugmentedRealityMainActivity augmentedRealityMainActivity, ArrayList<String> textures, PickerLayoutManager pickerLayoutManager){
        this.augmentedRealityMainActivity = augmentedRealityMainActivity;
        this.textures = textures;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_image, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        int letterOffset = 64;
        // Asset names are 1-based: position 0 reads imageoption/option1.png and position 4 reads
        // option5.png.
        String imageName = "imageoption/option" + (position + 1) + ".png";
        Log.d(TAG, "onBindViewHolder image name: " + imageName);
        try {
            //loads textures from the texture base url onto the ui respectively
            final String url = AugmentedRealityMainActivity.textureBaseUrl + textures.get(position);
            if (textures.get(position) != null && textures.get(position).isEmpty() == false) {
                Picasso.get().load(url).into(holder.ivTexture);
            } else {
                // loads textures from asset folder onto the ui
                InputStream inputStream = augmentedRealityMainActivity.getAssets().open(imageName);
                Drawable drawable = Drawable.createFromStream(inputStream, null);
                holder.ivTexture.setImageDrawable(drawable);
            }
            //converts position to packageLabel
            char c = (char)(position + 1 + letterOffset);
            // With an offset of 64, position 0 gives char 65, 'A', and position 2 gives 'C'; past
            // position 25 the characters leave the capital letters.
            holder.textureLabel.setText("Package " + c);
            holder.textureLabel.setContentDescription("Package " + c);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }

        // The listener captures this bind's position, so it is replaced each time a recycled
        // holder is bound again.
        holder.ivTexture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                char letterOffset = 64; //1,2,3...->A,B,C...
                // The scroll below moves by the gap between the card's centre and the list's
                // centre: left 300 and right 500 in a 600-wide list give (800 - 600) / 2 = 100 px
                // to the right.
                char c = (char)(position + 1 + letterOffset);
                //moves to the position when user clicks onto the image
                augmentedRealityMainActivity.rvTexture.smoothScrollBy((holder.itemView.getLeft() + holder.itemView.getRight() - augmentedRealityMainActivity.rvTexture.getWidth()) / 2, 0);
                holder.textureLabel.setContentDescription("Package " + c);
            }
        });
    }

    @Override
    public int getItemCount() {
        return textures.size();
    }

    /**
     * Looks up the image and label views once per inflated card so later binds reuse them.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder{
        ImageView ivTexture;
        TextView textureLabel;
        ImageViewHolder(View itemView){
            super(itemView);
            ivTexture = itemView.findViewById(R.id.ivTexture);
            textureLabel = itemView.findViewById(R.id.texture_label);
        }
    }

}
