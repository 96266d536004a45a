/*
 * Hosts a PlanetView and feeds it planets built from chat configs, overlay objects built from
 * Elements, a background gradient and layered sprites. It keeps id-keyed SparseArrays of configs,
 * groups, animation sets and cached sprites, and loads every sprite image with Glide into a
 * BitmapTarget. When a sprite is missing from the cache, its view description is requested through
 * NetworkClient. The reply comes back as a Message on this fragment's own Handler, is parsed in
 * handleMessage, and is delivered to the handlers queued for that id in pendingCallbacks.
 * PlanetView posts its own requests to the same Handler. Many public methods use planetView
 * without a null check, so they need onCreateView to have run first.
 */
package ui.planet;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import app.browser.BatchResponseHandler;
import app.browser.ViewResponseHandler;
import app.callback.BitmapCallback;
import app.config.Channel;
import app.config.Element;
import app.config.Event;
import app.config.FrameRef;
import app.config.Group2;
import app.config.Layer;
import app.config.PlanetConfig;
import app.config.PlanetInfo;
import app.config.SpecParser;
import app.config.StatusItem;
import app.config.ViewDef;
import app.effect.EffectRegistry;
import app.effect.FogEffect;
import app.effect.ShakeEffect;
import app.effect.SparkEffect;
import app.effect.ThunderEffect;
import app.network.NetworkClient;
import sprites.FrameSprite;
import sprites.Keyframes;
import sprites.Sprite;
import sprites.SpriteGroup;
import app.widget.AnimatedPlanet;
import app.widget.AnimationSet;
import app.widget.BitmapTarget;
import app.widget.ParticleField;
import app.widget.PlanetOverlayView;
import app.widget.Scene;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import me.zennovex.galachat.R;
import me.zennovex.galaxy.GalaxyApplication;
import me.zennovex.galaxy.views.planetview.LoadRequest;
import me.zennovex.galaxy.views.planetview.PlanetElement;
import me.zennovex.galaxy.views.planetview.PlanetView;

import events.PlanetData;
import events.PlanetListener;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanetFragment extends Fragment implements Handler.Callback, PlanetData {

    /**
     * Bound to handleMessage on the Looper of the thread that builds the fragment. PlanetView and
     * both response handlers get this Handler, so view requests and network replies are all
     * handled there, one at a time.
     */
    private Handler handler = new Handler(this);
	/**
	 * Element per object id. Filled by updateObjects and updateObject and emptied per id by
	 * applyObjectState. selectObject and the overlay-ready message both read it, so an id missing
	 * here is neither selectable nor set up.
	 */
	private SparseArray objectsById = new SparseArray();
	/**
	 * Effects are registered lazily by showEffect, one per effect code, and the same instance is
	 * replayed on later calls.
	 */
	EffectRegistry effects = new EffectRegistry();
	/**
	 * PlanetConfig per planet id. A planet's animation request finds its config, and through it
	 * the group, in this map.
	 */
	private SparseArray chatsById = new SparseArray();
	/**
	 * Group2 per group id, looked up through PlanetConfig.groupId when an AnimationSet is built.
	 */
	private SparseArray contactsById = new SparseArray();
	/**
	 * AnimationSet per group id. It is built once per group and then shared by every planet whose
	 * config names that group.
	 */
	private SparseArray chatViewCache = new SparseArray();
	/**
	 * Cached sprite per sprite id. Every path checks it before queueing a fetch.
	 */
	SparseArray spritesById;
	/**
	 * List of handlers waiting for each sprite id. Parsing a reply that yields a sprite removes
	 * the id and attaches that sprite to each queued handler.
	 */
	private SparseArray pendingCallbacks;

	private PlanetListener listener;

	private PlanetView planetView;

	/**
	 * Last list given to setBodies. onCreateView passes it to the view because setBodies can run
	 * before the view exists.
	 */
	private ArrayList pendingBodies;

	/**
	 * -1 means nothing is selected. onPause snapshots the value and onResume restores it.
	 */
	private int selectedId = -1;
	

	/**
	 * Id stored by setViewMode, which applyViewMode selects again before switching the view to
	 * mode 1.
	 */
	private int viewMode;


	/**
	 * Kind of the saved selection. updateObjects reselects when it is 1 and updateChats when it is
	 * 2, and -1 means none.
	 */
	private int selectedType = -1;

	/**
	 * Two equal opaque stops draw a flat background until setGradient runs. reset() restores these
	 * defaults.
	 */
	private int[] gradientColors = new int[]{0xff323232,0xff323232};
	private float[] gradientStops = new float[]{0.0f,1.0f};
	private int gradientType = 0;

	/**
	 * Set in onActivityCreated. loadObjectView and fetchViewsFor both send through it.
	 */
	private NetworkClient httpClient;

	/**
	 * Takes the shared NetworkClient from the application's getDataManager, which requires the
	 * application to be a GalaxyApplication.
	 */
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Activity activity = getActivity();
		if (activity != null) {
            httpClient =((GalaxyApplication) activity.getApplication()).getDataManager();
        }
	}

	/**
	 * Decodes bundled asset images into static sprites shared by PlanetOverlayView and PlanetView,
	 * replacing them on every attach. An IOException ends the block silently, so the statics after
	 * the failing asset keep their earlier values.
	 */
	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(context.getAssets().open("hb/default_body.png"));
			PlanetOverlayView.baseGroup = new SpriteGroup();
			PlanetOverlayView.baseGroup.addSprite(bitmap,0,0,33);

			bitmap = BitmapFactory.decodeStream(context.getAssets().open("planet_stars.png"));

			PlanetView.tile = new BitmapTarget(bitmap,0,-6,20);

			bitmap = BitmapFactory.decodeStream(context.getAssets().open("shit.png"));
			PlanetOverlayView.defaultBackdrop = new BitmapTarget(bitmap,0,0,33);

			// Assets fly1 and fly2 become the two frames passed to createSparkleEffect.
			Bitmap[] frames = new Bitmap[2];
			for (int i = 1;i<3;i++) {
				frames[i-1] = BitmapFactory.decodeStream(context.getAssets().open("fly" + i + ".png"));
			}
			PlanetOverlayView.createSparkleEffect(frames);
			Bitmap ring = BitmapFactory.decodeStream(context.getAssets().open("typing_bubble.png"));
			Bitmap dots = BitmapFactory.decodeStream(context.getAssets().open("typing_dot.png"));
			// The ring and dot targets get fixed forced sizes, and updateRect runs after those
			// sizes are set.
			BitmapTarget target = new BitmapTarget(ring,20,120,0);
			PlanetOverlayView.ringSprite = target;
			target.forcedWidth = 39;
			target.forcedHeight = 24;
			target.updateRect();
			target = new BitmapTarget(dots,33,109,3);
			PlanetOverlayView.glowSprite = target;
			target.forcedWidth = 6;
			target.forcedHeight = 6;
			target.updateRect();

		} catch (IOException e) {}
	}
	/**
	 * Builds the sprite cache and the pending-callback table used by every fetch path.
	 */
	public PlanetFragment() {
		new SparseArray();
		spritesById = new SparseArray();
		new SparseArray();
		pendingCallbacks = new SparseArray();
	}
	
	/**
	 * Replays state that may have been set before the view existed: the gradient arrays and the
	 * pending bodies. It also restores the saved selection. setListener must be called first,
	 * because onPlanetSelected is called on listener with no null check.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
		View view = inflate.inflate(R.layout.fr_planet,null);
		planetView = view.findViewById(R.id.planeta_view_2);

		planetView.setHandler(handler);

		if (gradientColors != null) {
			planetView.setBackground(gradientColors, gradientStops,gradientType);
		}
		if (pendingBodies != null) {
			planetView.setBubbles(pendingBodies);
		}
		if (savedInstanceState != null) {
			// Keys written by onSaveInstanceState. The -1 defaults mean no selection.
			selectedId = savedInstanceState.getInt("savedSelected",-1);
			selectedType = savedInstanceState.getInt("savedSelectedType",-1);
		}
		planetView.setListener(listener);
		listener.onPlanetSelected(this);
		return view;
	}

	/**
	 * A cached sprite is reset and handed to the callback at once. Otherwise the callback is
	 * queued under the id and a GET is sent, whose reply handleMessage matches to the queue by id.
	 * A second call for the same uncached id adds its callback to the same list and sends another
	 * request.
	 */
	private void loadObjectView(int id,SingleElementHandler callback) {
		Sprite sprite = (Sprite) spritesById.get(id);
		if (sprite == null) {
			List list = (List) pendingCallbacks.get(id);
			if (list == null) {
				list = new ArrayList();
				pendingCallbacks.put(id,list);
			}
			list.add(callback);
			Request.Builder builder = new Request.Builder();
			builder.url("https://planet-host.example/services/obj_scripts/get_obj_view.php?id=" + id);
			Request request = builder.build();
            httpClient.sendPlain(request,new ViewResponseHandler(id,handler),null);
		} else {
			sprite.reset();
			callback.attach(sprite);
		}
	}

	/**
	 * Queues a ListElementHandler for each sprite and sends all ids in one POST field. For
	 * example, sprite ids 5, 9 and 12 build "5,9,12,", and the trailing comma is then cut. Both
	 * callers pass this only a non-empty list.
	 */
	private void fetchViewsFor(ArrayList sprites, AnimatedPlanet planet) {
		StringBuilder builder = new StringBuilder();
        Iterator iterator = sprites.iterator();
		while (iterator.hasNext()) {
			Sprite next = (Sprite) iterator.next();
			List list = (List) pendingCallbacks.get(next.id);
			if (list == null) {
				list = new ArrayList();
				pendingCallbacks.put(next.id,list);
			}
			list.add(new ListElementHandler(this,next.id,planet));
			builder.append(next.id);
			builder.append(",");
		}
		// On an empty list the length is 0, so this index would be -1. That is why callers check
		// isEmpty before calling.
		builder.deleteCharAt(builder.length() - 1);
		Request.Builder request = new Request.Builder();
		request.url("https://planet-host.example/services/obj_scripts/get_obj_view.php?v=3");
		FormBody.Builder builder2 = new FormBody.Builder();
		builder2.add("id", builder.toString());
		request.post(builder2.build());
		httpClient.sendPlain(request.build(),new BatchResponseHandler(handler),null);

	}
	/**
	 * Sets drawReady before updateAnimations, then resumes the registered effects. onResume calls
	 * this.
	 */
	public final void enableRendering() {
		planetView.drawReady = true;
		planetView.updateAnimations();
		effects.resume();
	}

	/**
	 * Clears drawReady. When cancel is true the view's pending update is also cancelled, which is
	 * what onPause asks for.
	 */
	public final void pauseRendering(boolean cancel) {
		planetView.drawReady = false;
		if (cancel) {
			planetView.cancelUpdate();
		}
	}

	/**
	 * Stops the overlay's animation. An unknown id does nothing.
	 */
	public final void deselectPlanet(int id) {
		PlanetOverlayView fleet = planetView.getFleet(id);
		if (fleet == null) {
			return;
		}
		fleet.setAnimating(false);
	}

	/**
	 * The maps are always updated, but the planet is added to the view only if the view already
	 * exists.
	 */
	public final void addChat(PlanetConfig config,Group2 group) {
		chatsById.put(config.id,config);
		contactsById.put(group.id,group);
		if (planetView != null) {
			planetView.addPlanet(new AnimatedPlanet(config));
		}
	}

	/**
	 * Needs planetView. After the planets are added, a saved planet selection (type 2) is applied
	 * again, so a selection restored after onPause survives a reload.
	 */
	public final void updateChats(final ArrayList configs, final ArrayList groups) {
		HashSet planets = new HashSet();

		for (int i = 0; i < configs.size(); i++) {
			PlanetConfig planet = (PlanetConfig)configs.get(i);
			chatsById.put(planet.id, planet);
			planets.add(new AnimatedPlanet(planet));
		}
		planetView.addPlanets(planets);
		for (int i = 0; i < groups.size(); i++) {
			Group2 group = (Group2)groups.get(i);
			contactsById.put(group.id, group);
		}
		if (selectedType == 2) {
			if (selectedId != -1) {
				planetView.selectPlanet(selectedId);
			}
		}
	}

	/**
	 * Needs planetView. Each Element gets a new overlay, and a saved object selection (type 1) is
	 * applied again afterwards.
	 */
	public final void updateObjects(final ArrayList objects) {
		HashSet planets = new HashSet();
		for (int i = 0; i < objects.size(); i++) {
			Element obj = (Element)objects.get(i);
			PlanetOverlayView fleet = new PlanetOverlayView(obj);
			objectsById.put(obj.id, obj);
			planets.add(fleet);
		}
		planetView.addFleets(planets);
		if (selectedType == 1) {
			if (selectedId != -1) {
				planetView.selectPlanet(selectedId);
			}
		}
	}
	/**
	 * Only the gradient fields are reset here; the view picks them up on the next setGradient or
	 * onCreateView. contactsById, chatViewCache and the sprite caches are kept.
	 */
	public final void reset() {
		gradientColors = new int[]{0xff323232,0xff323232};
		gradientStops = new float[]{0.0f,1.0f};
		gradientType = 0;
		objectsById.clear();
		chatsById.clear();
		if (planetView != null) {
			planetView.clearAll();
		}
	}
	public final boolean tryEnable(boolean value) {
		return planetView.hasPrevious(value);
	}
	public final boolean tryDisable(boolean value) {
		return planetView.hasNext(value);
	}

	/**
	 * SparseArray.indexOfValue compares with ==, so only the same Element instance counts as
	 * known. A new instance, even with an existing id, replaces the map entry and gets a fresh
	 * overlay. A known instance gets a new particle field on its existing overlay, which is then
	 * marked moving.
	 */
	public final void updateObject(Element object) {
		if (objectsById.indexOfValue(object) < 0) {
			objectsById.put(object.id, object);
			if (planetView != null) {
				PlanetOverlayView fleet = new PlanetOverlayView(object);

				ArrayList colors = object.colors;
				ArrayList sizes = object.sizes;
				String pattern = object.pattern;
				int style = object.style;
				// The particle field comes from the object's style, pattern, colors and sizes. Its
				// bitmapTarget, when present, is loaded by Glide.
				ParticleField particle = new ParticleField(style, pattern, colors, sizes);
				fleet.overlayAnimation = particle;
				System.currentTimeMillis();
				BitmapTarget target = particle.bitmapTarget;
				Context context = getContext();
				if (target != null && context != null) {
					Glide.with(context).asBitmap().load(target.getPath()).into(target);
				}
				planetView.addFleet(fleet);
			}
		} else {
			// This branch uses planetView and the overlay without null checks, so the view must
			// exist and already hold an overlay for this id.
			PlanetOverlayView fleet = planetView.getFleet(object.id);
			ArrayList colors = object.colors;
			ArrayList sizes = object.sizes;
			String pattern = object.pattern;
			int style = object.style;
			fleet.getClass();
			ParticleField particle = new ParticleField(style, pattern, colors, sizes);
			fleet.overlayAnimation = particle;
			System.currentTimeMillis();
			BitmapTarget target = particle.bitmapTarget;
			Context context = getContext();
			if (target != null && context != null) {
				Glide.with(context).asBitmap().load(target.getPath()).into(target);
			}
			planetView.markMoving(object.id);


		}
	}
	/**
	 * Each event yields one colour pair and one position pair, so both arrays have twice as many
	 * entries as there are events. For example, percents 30 and 90 give positions 0.001, 0.3,
	 * 0.301, 1.0, with the second sum of 1.2 clamped to 1. An empty list keeps the previous arrays
	 * and gradientType, but the view still receives the new type.
	 */
	public final void setGradient(int type, ArrayList stops) {
		if (!stops.isEmpty()) {
			gradientColors = new int[stops.size() * 2];
			gradientStops = new float[stops.size() * 2];
			gradientType = type;

			float delta = 0;
			for (int i = 0;i<stops.size();i++) {
				Event event = (Event)stops.get(i);

				// subtracting 0x1000000 sets the alpha byte to 0xff
				gradientColors[i * 2] = event.startColor - 0x1000000;
				gradientColors[i * 2 + 1] = event.endColor - 0x1000000;

				// Each segment starts 0.001 past the previous segment's end, so adjacent segments
				// never share a position.
				gradientStops[i * 2] = 0.001f + delta;

				float next = delta + event.percent / 100f;
				// Running percentages are clamped so no position goes past 1.
				delta = next > 1f ? 1f : next;
				gradientStops[i * 2 + 1] = delta;

			}
		}
		if (planetView != null) {
			planetView.setBackground(gradientColors,gradientStops,type);
			// Schedules the redraw for the next animation frame.
			ViewCompat.postInvalidateOnAnimation(planetView);
		}
	}

	/**
	 * The view applies the stage and returns the overlay, or null when the id is unknown. The
	 * overlay's smileSprite image is then reloaded.
	 */
	public final void refreshObjectImage(int id, int stage) {
		if (planetView == null) {
			return;
		}
		PlanetOverlayView fleet = planetView.setFleetStage(id,stage);
		if (fleet == null) {
			return;
		}
		BitmapTarget target = fleet.smileSprite;
		Context context = getContext();
		if (target != null && context != null) {
			Glide.with(context).asBitmap().load(target.getPath()).into(target);
		}
	}

	/**
	 * After the view updates the text, every bitmap in the overlay's background sprite is loaded
	 * again. Nothing is loaded when there is no background or no context.
	 */
	public final void refreshObjectSprites(String text, int id, int value) {
		if (planetView == null) {
			return;
		}
		PlanetOverlayView fleet = planetView.setFleetText(text,id,value);
		if (fleet != null && fleet.background != null) {
			Context context = getContext();
			ArrayList bitmaps = fleet.background.bitmaps;
			for (int i = 0;i<bitmaps.size();i++) {
				BitmapTarget target = (BitmapTarget)bitmaps.get(i);
				if (context != null) {
					Glide.with(context).asBitmap().load(target.getPath()).into(target);
				}
			}
		}
	}

	/**
	 * Reloads the crownOrStar image after the view applies the new info.
	 */
	public final void refreshObjectBadge(String info, int id, int value) {
		if (planetView == null) {
			return;
		}
		PlanetOverlayView fleet = planetView.setFleetInfo(info, id,value);
		if (fleet == null) {
			return;
		}
		BitmapTarget target = fleet.crownOrStar;
		Context context = getContext();
		if (target != null && context != null) {
			Glide.with(context).asBitmap().load(target.getPath()).into(target);
		}
	}
	/**
	 * A value of 1 starts the overlay's animation and any other value stops it.
	 */
	public final void setObjectSelected(int id, int selected) {
		PlanetOverlayView fleet = planetView.getFleet(id);
		if (fleet == null) {
			return;
		}
		fleet.setAnimating(selected==1);
	}

	public final void setPosition(float x,float y,int id,int time,int type) {
		planetView.animatePlanet(x,y,id,time,type);
	}

	public final void setSpeed(int id, float speed) {
		planetView.animateFleet(id, speed);
	}
	/**
	 * Kept in pendingBodies so onCreateView can apply it if the view does not exist yet.
	 */
	public final void setBodies(ArrayList bodies) {
		pendingBodies = bodies;
		if (planetView != null) {
			planetView.setBubbles(bodies);
		}
	}
	
	/**
	 * The Element is dropped from objectsById in every case, so selectObject(id) and the
	 * overlay-ready message ignore this id until it is added again. The state "sleep" removes the
	 * overlay; any other state attaches a route, and the route's particle image is loaded. state
	 * must not be null.
	 */
	public final void applyObjectState(int id, String state, int[] values, int[] extras, String label, int flag) {
		objectsById.delete(id);
		if (state.equals("sleep")) {
			if (planetView != null) {
				planetView.removeFleet(id);
				return;
			}
		} else {
			if (planetView != null) {
				ParticleField particle = planetView.attachRoute(id, values, extras, label, flag);
				if (particle == null) {
					return;
				}
				System.currentTimeMillis();
				BitmapTarget target = particle.bitmapTarget;
				Context context = getContext();
				if (target != null && context != null) {
					Glide.with(context).asBitmap().load(target.getPath()).into(target);
				}
			}
		}
	}
	
	/**
	 * Builds one sprite for each listed layer key of the spec and adds it to the matching planet,
	 * or to the matching overlay when spec is not a PlanetConfig. Layer type 1 becomes a
	 * SpriteGroup. Type 2 becomes a FrameSprite with loop mode, delays and holds, started at once.
	 * Nothing is added when there is no element or no context.
	 */
	public final void renderSprites(Channel spec, int[] layers) {
		PlanetElement child;

		if (spec == null) {
			return;
		}
		if ((spec instanceof  PlanetConfig)) {
			child = planetView.getPlanet(spec.id);
		} else {
			child = planetView.getFleet(spec.id);
		}
		Context context = getContext();
		if (child != null && context != null) {
			for (int i : layers) {
				// Entries in layers are keys into spec.layers, and a key with no layer is skipped.
				Layer layer = spec.layers.get(i);
				if (layer == null) {
					continue;
				}
				Sprite sprite = null;
				switch (layer.layerType) {
					case 1:
						sprite = new SpriteGroup(layer);
						break;
					case 2:
						sprite = new FrameSprite(layer);
						FrameSprite frameSprite = (FrameSprite)sprite;
						frameSprite.loopMode = layer.left;
						frameSprite.delays = layer.xs;
						frameSprite.holds = layer.ys;

						frameSprite.start();
						break;

				}
				// The sprite id is the layer depth. removePlanetSprites later matches children by
				// this id.
				sprite.id = layer.depth;
				sprite.setOffset(layer.tick,layer.phase);
				sprite.density = layer.density;

				Iterator<PlanetInfo> iterator1 = layer.shapes.iterator();
				while (iterator1.hasNext()) {
					PlanetInfo planetInfo = iterator1.next();

					Object lock = BitmapTarget.imagePaths;


					BitmapTarget bitmapTarget = new BitmapTarget(planetInfo.x, planetInfo.y, planetInfo.gravity, planetInfo.path);
					sprite.addBitmap(bitmapTarget);
					// Shapes also listed in layer.extras are added to the FrameSprite's extras as
					// well as to its bitmaps.
					if (layer.extras.contains(planetInfo)) {
						((FrameSprite) sprite).extras.add(bitmapTarget);
					}
				}
				int j = 0;
				while (true) {

					if (j >= sprite.bitmaps.size()) {
						break;
					}
					BitmapTarget target = (BitmapTarget)sprite.bitmaps.get(j);
					if (context != null) {
						Glide.with(context).asBitmap().load(target.getPath()).into(target);
						j++;
						continue;
					} else {
						j++;
						continue;
					}
				}
				child.addChild(sprite);

			}
		}

	}

	
	/**
	 * Builds sprites for every spec in the parser, not only the listed layers. They go into one
	 * LoadRequest along with the parser's names, and the layers array is passed on to requestLoad.
	 * Unlike renderSprites, FrameSprites here are not started.
	 */
	public final void applyLayers(SpecParser parser, int[] layers) {

		if (planetView != null && parser != null) {
			LoadRequest request = new LoadRequest();
			request.setNames(parser.names);

			SparseArray layers1 = parser.specs;
			Context context = getContext();
			for (int i = 0;i<layers1.size();i++) {
				Layer layer = (Layer)layers1.valueAt(i);

				Sprite sprite = null;
				switch (layer.layerType) {
					case 1:
						int layerId = layer.depth;
						sprite = new SpriteGroup(layerId);
						break;
					case 2:
						int layerId2 = layer.depth;
						sprite = new FrameSprite(layerId2);
						FrameSprite frameSprite = (FrameSprite)sprite;
						frameSprite.loopMode = layer.left;
						int[] times = layer.xs;
						frameSprite.delays = times;
						frameSprite.holds = layer.ys;
						for (int time : times) {}


						break;
				}
				sprite.id = layer.depth;
				sprite.setOffset(layer.tick,layer.phase);
				sprite.density = layer.density;

				Iterator<PlanetInfo> iterator1 = layer.shapes.iterator();
				while (iterator1.hasNext()) {
					PlanetInfo planetInfo = iterator1.next();
					Object lock = BitmapTarget.imagePaths;
					sprite.addBitmap(new BitmapTarget(planetInfo.x,planetInfo.y,planetInfo.gravity,planetInfo.path));
				}
				int j = 0;
				while (true) {

					if (j >= sprite.bitmaps.size()) {
						break;
					}
					BitmapTarget target = (BitmapTarget)sprite.bitmaps.get(j);
					if (context != null) {
						Glide.with(context).asBitmap().load(target.getPath()).into(target);
						j++;
						continue;
					} else {
						j++;
						continue;
					}
				}
				request.add(sprite);

			}
			planetView.requestLoad(request,layers);
		}
	}
    /**
     * Selects the id stored by setViewMode and switches to mode 1. commitSelection and clearMode
     * both return the view to mode 0.
     */
    public final void applyViewMode() {
		planetView.selectId(viewMode);
		planetView.setViewMode(1);
	}

	/**
	 * For each id in set, only the first child sprite with that id is removed, from both children
	 * and animatedChildren, and the layout is then invalidated. For example, set {3} with child
	 * ids [1,3,3] leaves [1,3]. The break after removing also keeps the loop index valid.
	 */
	public final void removePlanetSprites(Channel spec, int[] set) {
		if (spec == null) {
			return;
		}
		PlanetElement child;
		if ((spec instanceof PlanetConfig)) {
			child = planetView.getPlanet(spec.id);
		} else {
			child = planetView.getFleet(spec.id);
		}
		if (child == null) {
			return;
		}
		for (int i : set) {
			for (int j = 0; j < child.children.size(); j++) {

				Sprite sprite = (Sprite) child.children.get(j);
				if (sprite.id == i) {
					child.children.remove(sprite);
					child.animatedChildren.remove(sprite);
					break;
				}
			}
			child.invalidateLayout();
		}

	}
	/**
	 * The centre position is read before the mode is set back to 0, and that id is passed to the
	 * listener.
	 */
	public final void commitSelection() {
		int id = planetView.getCenterPosition();
		planetView.setViewMode(0);
		listener.onCommit(id);
	}

	public final void clearMode() {
		planetView.setViewMode(0);
	}

	/**
	 * Dispatches on message.what. Unknown codes and any message arriving while the fragment is
	 * detached return false; the handled codes return true except when there is no context for an
	 * image load.
	 */
	@Override
	public final boolean handleMessage(Message message) {
		if (isDetached()) {
			return false;
		}
		switch (message.what) {
			default:
                return false;
			case 18101987: {
				// message.obj is a BitmapTarget to load. Without a context the message is reported
				// as not handled.
				BitmapTarget target = (BitmapTarget)message.obj;
				Context context = getContext();
				if (context == null) {
					return false;
				}
				Glide.with(context).asBitmap().load(target.getPath()).into(target);
				return true;
			}
			case 19101987: {
				// message.obj is an overlay whose index names an Element. If that Element is
				// known, the overlay's crown, smile and background images are loaded, its top
				// sprite view is resolved, its layer sprites are built, and its mode is set to 3.
				PlanetOverlayView overlay = (PlanetOverlayView)message.obj;
				Element obj = (Element)objectsById.get(overlay.index);
                if (obj != null) {
                    BitmapTarget[] targets = new BitmapTarget[]{overlay.crownOrStar,overlay.smileSprite};
                    Context context2 = getContext();
                    for (int i = 0;i < 2;i++) {
                        BitmapTarget target1 = targets[i];
                        if (target1 != null && context2 != null) {
                            Glide.with(context2).asBitmap().load(target1.getPath()).into(target1);
                        }
                    }
                    if (overlay.background != null && context2 != null) {
                        ArrayList bitmaps = overlay.background.bitmaps;
                        for (int j = 0;j < bitmaps.size();j++) {
                            BitmapTarget target2 = (BitmapTarget)bitmaps.get(j);
                            Glide.with(context2).asBitmap().load(target2.getPath()).into(target2);

                        }
                    }
                    int objViewId = obj.offset;
                    // An offset of 0 or less means there is no top sprite view. A cached view is
                    // reused and reset; otherwise it is fetched and attached later through
                    // SingleElementHandler.
                    if (objViewId > 0) {
                        // Here layoutFlags is set only when the object has a top view, whereas
                        // updateSelectedObject always sets it.
                        overlay.layoutFlags = obj.count;
                        Sprite sprite = (Sprite) spritesById.get(objViewId);
                        if (sprite == null) {
                            int t = obj.offset;
                            loadObjectView(t, new SingleElementHandler(this, t, overlay));
                        } else {
                            overlay.setTopSprite(sprite);
                            sprite.reset();
                        }
                    }
                    setObjectSprites(obj);
                    overlay.mode = 3;
                    overlay.invalidateLayout();
                }
                return true;
			}
			case 23101987: {
				// message.arg1 is a planet id. Each active child that has a cached sprite with the
				// same id is swapped for that sprite, and the placeholder's bitmap callbacks move
				// to the cached sprite. The rest are fetched in one batch.
				ArrayList list = new ArrayList();

				AnimatedPlanet planet = planetView.getPlanet(message.arg1);
				if (planet == null) {
					return true;
				}
				List spr = planet.activeChildren;
				if (spr == null) {
					return true;
				}
				for (int i = 0; i < spr.size(); i++) {
					Sprite sprite = (Sprite) spr.get(i);
					Sprite t = (Sprite) spritesById.get(sprite.id);
					if (t != null) {
						// Removing and inserting at the same index keeps the list size unchanged,
						// so i stays aligned with the next child.
						spr.remove(i);
						spr.add(i, t);
						Iterator iterator = sprite.bitmapCallbacks.iterator();
						while (iterator.hasNext()) {
							BitmapCallback callback = (BitmapCallback) iterator.next();
							t.addCallback(callback);
						}
					} else {
						list.add(sprite);
					}
				}
				if (!list.isEmpty()) {
					fetchViewsFor(list, planet);
				}
				return true;
			}
			case 20101987: {
				// arg1 is the planet's config id and obj is the AnimatedPlanet. The group's
				// AnimationSet is built on first use and cached, then assigned to the planet and
				// played. Keyframes children are then swapped for cached sprites, and the ones
				// still missing are fetched.
				int point = message.arg1;
				AnimatedPlanet planet1 = (AnimatedPlanet) message.obj;
				PlanetConfig config = (PlanetConfig)chatsById.get(point);
				if (config != null) {
					Group2 contact = (Group2)contactsById.get(config.groupId);
					AnimationSet cachedView = (AnimationSet)chatViewCache.get(config.groupId);
					if (cachedView == null) {
						AnimationSet animationSet = new AnimationSet(config.groupId);
						// The group named by config.groupId must already be in contactsById,
						// because its views are read here without a null check.
						ArrayList views = contact.views;
						for (int i = 0;i < views.size();i++) {
							ViewDef view = (ViewDef)views.get(i);
							Iterator it = view.frames.iterator();
							while (it.hasNext()) {
								FrameRef animation = (FrameRef)it.next();
								// A Keyframes placeholder is made only for frame ids with no
								// cached sprite. Its first offset is twice the frame count, so a
								// count of 5 gives 10.
								if ((Sprite) spritesById.get(animation.id) == null) {
									Keyframes frames = new Keyframes(animation.id);
									frames.setOffset(animation.count * 2,0);
									animationSet.addFrame(animation.id,frames);

								}
							}
						}
						HashMap statusItems = contact.statusItems;
						Iterator iterator1 = statusItems.keySet().iterator();
						while (iterator1.hasNext()) {
							String status = (String)iterator1.next();
							StatusItem statusItem = (StatusItem)statusItems.get(status);
							ArrayList spriteIds = new ArrayList();
							for (int i = 0;i < statusItem.refs.size();i++) {
								FrameRef frameRef = statusItem.refs.get(i);
								if (frameRef != null) {
									spriteIds.add(frameRef.id);
								}
							}
							// Each status gets one Scene holding that status's non-null frame
							// refs, in order.
							Scene animationState = new Scene(statusItem.phase);
							for (int i = 0;i < spriteIds.size(); i++) {
								int spriteType = (Integer)spriteIds.get(i);
								// Status scenes look up frames in the new set; an id whose sprite
								// was already cached takes the cached sprite.
								Sprite target = (Sprite)animationSet.frames.get(spriteType);
								if (target == null) {
									target = (Sprite) spritesById.get(spriteType);
								}
								animationState.children.add(target);
							}
							animationSet.scenes.put(status,animationState);
						}
						chatViewCache.put(config.groupId,animationSet);
						cachedView = animationSet;
					}
					planet1.animations = cachedView;
					planet1.play();
					if (  planet1.activeChildren != null) {
						ArrayList missingSprites = new ArrayList();
						for (int i = 0;i < planet1.activeChildren.size();i++) {

							Sprite sprite1 = (Sprite)planet1.activeChildren.get(i);
							if ((sprite1 instanceof Keyframes)) {
								Sprite t = (Sprite)spritesById.get(sprite1.id);
								if (t == null) {
									missingSprites.add(sprite1);
								} else {
									planet1.activeChildren.remove(i);
									planet1.activeChildren.add(i,t);
								}
							}
						}
						if (!missingSprites.isEmpty()) {
							fetchViewsFor(missingSprites, planet1);
						}
					}
				}
				return true;
			}
			case 22101987: {
				// arg1 is the sprite id and obj is the plain-text reply. The reply is processed
				// only if handlers are still queued for the id, and the queue entry is removed
				// before parsing.
				int id2 = message.arg1;
				String reply = (String) message.obj;
				List list = (List) pendingCallbacks.get(id2);
				if (list != null && list.size() != 0) {
					pendingCallbacks.remove(id2);

					Activity activity = getActivity();
					if (activity == null) {
						// The reply is lowercased with Locale.ROOT, except when the activity
						// exists but returns a null application, so the key lookups below match in
						// lower case.
						reply = reply.toLowerCase(Locale.ROOT);

					} else if ((GalaxyApplication) activity.getApplication() != null) {
						reply = reply.toLowerCase(Locale.ROOT);
					}

					// After one trailing ";" is cut, records are split on ";\r\n" and each
					// "key=value" goes into headerMap. For example,
					// "type=2;\r\nimgid=10,11;\r\ntime=100,200;" yields type, imgid and time. A
					// record without "=" ends handling with no sprite built.
					String records = reply;
					if (reply.endsWith(";")) {
						records = reply.substring(0, reply.length() - 1);
					}
					String[] lines = records.split(";\r\n");

					BitmapTarget[] bitmapTargets = new BitmapTarget[0];

					HashMap headerMap = new HashMap();

					Sprite sprite = null;
					int lineCount = lines.length;
					int lineIndex = 0;
					while (true) {

						if (lineIndex >= lineCount) {
							break;
						}
						String line = lines[lineIndex];

						String[] split = line.split("=");
						if (split.length < 2) {
							return true;
						}
						headerMap.put(split[0], split[1]);
						lineIndex++;

					}
					int objectType = 1;
					try {
						// A missing type makes getOrDefault return null, and
						// Integer.parseInt(null) throws NumberFormatException, so objectType stays
						// 1.
						objectType = Integer.parseInt((String) headerMap.getOrDefault("type", null));
					} catch (NumberFormatException ignored) {
					}
					if (headerMap.containsKey("imgid")) {
						String[] imageIds = ((String) headerMap.getOrDefault("imgid", null)).split(",");
						bitmapTargets = new BitmapTarget[imageIds.length];
						for (int i = 0; i < imageIds.length; i++) {
							if (imageIds[i].endsWith(";")) {
								imageIds[i] = imageIds[i].substring(0, imageIds[i].length() - 1);
							}

							// Each image id becomes a target at 0,0 with gravity 33, whose path is
							// the id followed by "_".
							bitmapTargets[i] = new BitmapTarget(0, 0, 33, imageIds[i] + "_");
						}
					}
					if (headerMap.containsKey("imgpos")) {
						// Position pairs are separated by ";" inside the value. x is doubled and y
						// negated then doubled, so "4,5" gives posX 8 and posY -10. Extra pairs
						// beyond the image count are ignored.
						String[] positions = ((String) headerMap.getOrDefault("imgpos", null)).split(";");
						for (int i = 0; i < positions.length && i < bitmapTargets.length; i++) {
							String[] coords = positions[i].split(",");
							int x = Integer.parseInt(coords[0]);
							int y = -Integer.parseInt(coords[1]);
							bitmapTargets[i].posX = x * 2;
							bitmapTargets[i].posY = y * 2;
						}
					}
					if (headerMap.containsKey("align")) {
						String[] aligns = ((String) headerMap.getOrDefault("align", null)).split(",");
						// Each align entry sets the gravity of the image at the same index.
						for (int i = 0; i < aligns.length && i < bitmapTargets.length; i++) {
							bitmapTargets[i].gravity = Integer.parseInt(aligns[i]);
						}
					}
					// Any type other than 1 or 2 leaves sprite null, and the reply is then
					// abandoned like a malformed record.
					switch (objectType) {
						case 1:
							sprite = new SpriteGroup(id2);
							break;
						case 2: {
							FrameSprite frameSprite = new FrameSprite(id2);
							sprite = frameSprite;
							// The time, seq and animtype keys fill delays, holds and loopMode. A
							// key that is absent leaves that field as the FrameSprite constructor
							// set it.
							if (headerMap.containsKey("time")) {
								String[] times = ((String) headerMap.getOrDefault("time", null)).split(",");
								frameSprite.delays = new int[times.length];
								for (int i = 0; i < times.length; i++) {
									frameSprite.delays[i] = Integer.parseInt(times[i]);
								}
							}
							if (headerMap.containsKey("seq")) {
								String[] sequence = ((String) headerMap.getOrDefault("seq", null)).split(",");
								frameSprite.holds = new int[sequence.length];
								for (int i = 0; i < sequence.length; i++) {
									frameSprite.holds[i] = Integer.parseInt(sequence[i]);
								}
							}
							if (headerMap.containsKey("animtype")) {
								frameSprite.loopMode = Integer.parseInt((String) headerMap.getOrDefault("animtype", null));
								break;
							} else {
								break;
							}

						}
					}
					if (sprite == null) {
						return true;
					}
					// Handlers receive the sprite before its bitmaps are added, and each bitmap
					// then starts loading.
					Iterator iterator1 = list.iterator();
					while (iterator1.hasNext()) {
						ElementHandler elementHandler = (ElementHandler) iterator1.next();
						elementHandler.attach(sprite);
					}
					Context context2 = getContext();
					int i = 0;
					for (int l = bitmapTargets.length; i < l; i++) {
						BitmapTarget target1 = bitmapTargets[i];
						sprite.addBitmap(target1);
						if (context2 != null) {
							Glide.with(context2).asBitmap().load(target1.getPath()).into(target1);
						}
					}
				}
				return true;
			}
			case 24101987: {
				// obj is a JSON array with one object per sprite, carrying the same fields as the
				// text form. Defaults are id 0, type 1, gravity 33, time and seq entries 200, and
				// animtype 2. An object is skipped when nothing is queued for its id, it has no
				// imgid array, or its type is not 1 or 2. Malformed JSON ends the whole reply.
				String value = (String) message.obj;
				Activity activity = getActivity();
				if (activity == null) {
					value = value.toLowerCase(Locale.ROOT);
				} else if ((GalaxyApplication) activity.getApplication() != null) {
					value = value.toLowerCase(Locale.ROOT);
				}
				try {
					JSONArray array = new JSONArray(value);
				for (int i = 0; i < array.length(); i++) {
					JSONObject curObject = array.optJSONObject(i);
					try {
						int objId = curObject.optInt("id", 0);
						Sprite sprite = null;
						int type = curObject.optInt("type", 1);
						BitmapTarget[] targets = null;
						JSONArray imageArr = curObject.optJSONArray("imgid");
						if (imageArr != null) {
							int imageCount = imageArr.length();
							targets = new BitmapTarget[imageCount];
							for (int j = 0; j < imageCount; j++) {
								int imageId = imageArr.optInt(j, 0);
								targets[j] = new BitmapTarget(0, 0, 33, imageId + "_");
							}
						}
						JSONArray positionArr = curObject.optJSONArray("imgpos");
						if (positionArr != null && targets != null) {
							for (int j = 0; j < positionArr.length() && j < targets.length; j++) {
								JSONArray posPair = positionArr.optJSONArray(j);
								int x = posPair.optInt(0, 0);
								// The same mapping as the text form: a pair [4,5] gives posX 8 and
								// posY -10.
								int y = -posPair.optInt(1, 0);
								BitmapTarget target = targets[j];
								target.posX = x * 2;
								target.posY = y * 2;
							}
						}
						JSONArray gravityArr = curObject.optJSONArray("align");
						if (gravityArr != null && targets != null) {
							for (int j = 0; j < gravityArr.length() && j < targets.length; j++) {
								int gravity = gravityArr.optInt(j, 33);
								targets[j].gravity = gravity;
							}
						}
						switch (type) {
						case 1:
							sprite = new SpriteGroup(objId);
							break;
						case 2: {
							FrameSprite frameSprite = new FrameSprite(objId);
							sprite = frameSprite;
							JSONArray timeArr = curObject.optJSONArray("time");
							if (timeArr != null) {
								frameSprite.delays = new int[timeArr.length()];
								for (int j = 0; j < timeArr.length(); j++) {
									frameSprite.delays[j] = timeArr.optInt(j,200);
								}
							}
							JSONArray seqArr = curObject.optJSONArray("seq");
							if (seqArr != null) {
								frameSprite.holds = new int[seqArr.length()];
								for (int j = 0; j < seqArr.length(); j++) {
									frameSprite.holds[j] = seqArr.optInt(j,200);
								}
							}
							frameSprite.loopMode = curObject.optInt("animtype", 2);
							break;
						}
					}
						List list = (List) pendingCallbacks.get(objId);
						if (list == null || list.size() == 0 || targets == null || sprite == null) {
							continue;
						}
						pendingCallbacks.remove(objId);
						Iterator iterator1 = list.iterator();
						while (iterator1.hasNext()) {
							ElementHandler elementHandler = (ElementHandler) iterator1.next();
							elementHandler.attach(sprite);
						}
						Context context = getContext();
						int j = 0;
						for (int l = targets.length; j < l; j++) {
							BitmapTarget target = targets[j];
							sprite.addBitmap(target);
							if (context != null) {
								Glide.with(context).asBitmap().load(target.getPath()).into(target);
							}
						}
					} catch (NumberFormatException ignore) {

					}
				}
				} catch (JSONException e) {
				}
				return true;
			}
		}
	}
    /**
     * Registers the effect for a code on first use, then plays it. Codes 1, 3, 4 and 5 create an
     * effect here; view is used only by code 3. If an asset fails to decode, the stack trace is
     * printed, nothing is registered, and play is still called.
     */
    public final void showEffect(View view,int effect) {
		if (!effects.has(effect)) {
			switch (effect) {
				case 1:
					effects.register(effect,new SparkEffect(getActivity(),planetView));
					break;
				case 3:
					effects.register(effect, new ShakeEffect(getActivity(), view));
					break;
				case 4:
					try {
					Bitmap fog_back = BitmapFactory.decodeStream(getContext().getAssets().open("fog_back.png"));
					Bitmap fog_front = BitmapFactory.decodeStream(getContext().getAssets().open("fog_front.png"));
					effects.register(effect,new FogEffect(fog_back,fog_front,planetView));
				} catch (IOException e) {
					e.printStackTrace();}
					break;
				case 5:
					try {
						Bitmap thunder_border = BitmapFactory.decodeStream(getContext().getAssets().open("thunder_border.png"));
						Bitmap thunder_mid = BitmapFactory.decodeStream(getContext().getAssets().open("thunder_mid.png"));
						Bitmap dark_cloud = BitmapFactory.decodeStream(getContext().getAssets().open("dark_cloud.png"));
						effects.register(effect,new ThunderEffect(thunder_border,thunder_mid,dark_cloud,planetView));
					} catch (IOException e) {
						e.printStackTrace();}
					break;
			}
		}
		effects.play(effect);
	}

	/**
	 * Must be called before onCreateView and onResume, which both call the listener directly.
	 */
	public final void setListener(PlanetListener listener) {
		this.listener = listener;
	}

	public final void setLocked(boolean locked) {
		planetView.setGesturesEnabled(locked);
	}

	/**
	 * Stops drawing, cancels any pending update, and snapshots the selection so onResume can ask
	 * the listener to restore it.
	 */
	@Override
	public final void onPause() {
		super.onPause();
		pauseRendering(true);
		selectedId = planetView.getSelectedId();
		selectedType = planetView.getSelectedEnd();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		// Writes the keys that onCreateView reads back.
		if (planetView != null) {
			outState.putInt("savedSelected",planetView.getSelectedId());
			outState.putInt("savedSelectedType",planetView.getSelectedEnd());
		}
	}

	/**
	 * Notifies the listener first, then re-enables rendering. A selection snapshotted by onPause
	 * is passed to the listener, and the view scrolls to the current selection.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		listener.onPlanetSelected(this);
		enableRendering();
				if (selectedId != -1) {
			listener.restoreSelection(selectedId,selectedType);
		}
		planetView.scrollToSelection();
	}

	/**
	 * Only ids present in objectsById or chatsById are accepted. Otherwise false is returned and
	 * selectedId is left unchanged, and selectedType is never touched here.
	 */
	public final boolean selectObject(int id) {
		if (objectsById.indexOfKey(id) >= 0 || chatsById.indexOfKey(id) >= 0) {
			selectedId = id;
			if (planetView != null) {
				planetView.selectPlanet(id);
			}
			return true;
		}
		return false;
	}
	public final void setObjectStatus(int id, String name) {
		planetView.setFleetName(id,name);
	}
	public final void setFiredPlanet(int id) {
		planetView.removePlanetsOf(id);
	}
	public final void removeChat(final int id) {
		chatsById.delete(id);
		if (planetView != null) {
			planetView.removePlanet(id);
		}
	}
	/**
	 * An offset above 0 gives the overlay a top sprite, taken from the cache or fetched through a
	 * SingleElementHandler. An offset of 0 or less clears it.
	 */
	public final void updateSelectedObject(Element object) {
		if (object == null) {
			return;
		}
		PlanetOverlayView fleet = planetView.getFleet(object.id);
		if (fleet == null) {
			return;
		}
		fleet.layoutFlags = object.count;
		int objViewId = object.offset;
		if (objViewId > 0) {
			Sprite sprite = (Sprite) spritesById.get(objViewId);
			if (sprite == null) {
				int t = object.offset;
				loadObjectView(t, new SingleElementHandler(this, t, fleet));
				return;
			}
			fleet.setTopSprite(sprite);
			sprite.reset();
			return;
		}
		fleet.setTopSprite(null);
	}
	public final void setPlanetText(int id, String text) {
		if (planetView != null) {
			planetView.setPlanetName(id, text);
		}
	}

	public final void setSpriteSpecs(int id, float fromX, float fromY, float toX, float toY, int duration) {
		planetView.animatePlanetTo(id,fromX, fromY, toX, toY, duration);
	}

	public final void setSpriteFrame(int id, int x, int y) {
		planetView.setPlanetPosition(id,x,y);
	}

    /**
     * Scales the object's z and y by the overlay's scale into the crown offsets, so z 10 at scale
     * 1.5 gives 15. One sprite is built per layer and its visibility is taken from enabled. Each
     * sprite is then rescaled and given the overlay as its callback before its bitmaps load.
     * Unlike renderSprites, FrameSprites here are not started.
     */
    public final void setObjectSprites(Element object) {
		if (object == null) {
			return;
		}
		PlanetOverlayView fleet = planetView.getFleet(object.id);
		if (fleet == null) {
			return;
		}
		float z = object.z;
		float y = object.y;
		float f = fleet.scale;
		fleet.crownOffsetLarge = z * f;
		fleet.crownOffsetSmall = y * f;

		SparseArray layers = object.layers;
		final ArrayList objectSprites = new ArrayList(layers.size());
		Context context = getContext();

        for (int i = 0;i < layers.size();i++) {
			Layer info = (Layer)layers.valueAt(i);
				Sprite sprite = null;
				switch (info.layerType) {
					case 1:
						sprite = new SpriteGroup(info);
						break;
					case 2:
						sprite = new FrameSprite(info);
						FrameSprite frameSprite = (FrameSprite)sprite;
						frameSprite.loopMode = info.left;
						frameSprite.delays = info.xs;
						frameSprite.holds = info.ys;


						break;
			}
			sprite.id = info.depth;
			sprite.setOffset(info.tick,info.phase);
			sprite.density = info.density;
			sprite.visible = info.enabled;
			objectSprites.add(sprite);

			Iterator<PlanetInfo> iterator1 = info.shapes.iterator();
			while (iterator1.hasNext()) {
				PlanetInfo planetInfo = iterator1.next();
				Object lock = BitmapTarget.imagePaths;
				BitmapTarget bitmapTarget = new BitmapTarget(planetInfo.x, planetInfo.y, planetInfo.gravity, planetInfo.path);
				sprite.addBitmap(bitmapTarget);
				if (info.extras.contains(planetInfo)) {
					((FrameSprite) sprite).extras.add(bitmapTarget);
				}
			}
		}
		// The overlay receives the whole list before any sprite is rescaled or any image load
		// begins.
		fleet.pendingSprites = objectSprites;

		int i = 0;
		while (true) {
			if (i >= objectSprites.size()) {
				// The counter is reset so the loop below walks the same list again, this time to
				// start the loads.
				i = 0;
				break;
			}
			Sprite sprite = (Sprite)objectSprites.get(i);
			sprite.rescale(fleet.scale);
			sprite.addCallback(fleet);

			i++;
		}
		while (true) {
			if (i >= objectSprites.size()) {
				return;
			}
			Sprite sprite = (Sprite) objectSprites.get(i);
			int i1 = 0;
			while (true) {

				if (i1 >= sprite.bitmaps.size()) {
					break;
				}
				BitmapTarget target = (BitmapTarget)sprite.bitmaps.get(i1);
				if (context != null) {
					Glide.with(context).asBitmap().load(target.getPath()).into(target);

					i1++;
					continue;
				} else {
					i1++;
					continue;
				}
			}
			i++;
		}
	}
	public final void setOffset(int id, int flag) {
		// Does nothing when the view does not exist yet.
		if (planetView != null) {
			planetView.setFleetFlag(id,flag);
		}
	}

	public final void setShowLabels(boolean value) {
		planetView.selectPreviousWhere(value);
		planetView.scrollToSelection();
		planetView.getSelectedId();
	}
	public final void setDimmed(boolean value) {
		planetView.selectNextWhere(value);
		planetView.scrollToSelection();
		planetView.getSelectedId();
	}

	/**
	 * Stored so applyViewMode can select the same id again later.
	 */
	public final void setViewMode(int value) {
		viewMode = value;
		planetView.setInitialId(value);
		planetView.scrollToSelection();

	}
	
	
	static {
		MediaType.parse("text/plain; charset=utf-8");
	}
}
