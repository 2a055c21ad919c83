/*
 * Draws the main screen as four quadrant buttons around a round start button and turns taps into
 * numbered commands for a CommandListener. The first onSizeChanged loads and scales all bitmaps
 * and labels and then sets ready, which onDraw checks before drawing anything. onTouchEvent tracks
 * the pressed target across down, move and up events and reports a command on release. Button 0's
 * picture and command depend on a value of the current car. startLoadingAnimation and
 * onWindowVisibilityChanged control a loading ring drawn as a growing wedge.
 */
package telvetor.universe.screens;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.google.android.gms.util.DebugUtils;
import telvetor.universe.R;
import telvetor.universe.storage.CarRecord;
import telvetor.universe.storage.UserRecord;

public class MainSurfaceView extends View { 

	// текущие размеры представления
	private int width;
	/**
	 * Set once, from the first size given to onSizeChanged; later size changes are ignored because
	 * ready stays true.
	 */
	private int height;
	
	private int buttonWidth;
	private int buttonHeight;
	/**
	 * Starts as 4 and is converted to pixels in onSizeChanged: at density 2 it becomes
	 * (int)(4*2+0.5) = 8. The right and lower buttons start padding pixels before the half-way
	 * line, so neighbouring buttons overlap by that much.
	 */
	private int padding = 4;
	/**
	 * -1 means nothing is pressed, 0 to 3 a quadrant button, and 11 the centre button.
	 */
	private int pressedIndex = -1;
	private boolean ready = false;
	private Matrix matrix;
	boolean animating = false;
    private Bitmap btnUpBitmap, btnDownBitmap, backgroundBitmap;
    private Bitmap[] buttonPictures;
    private Bitmap startButtonBg;
    private Bitmap loadingRing;
	private Bitmap centerUpBitmap, centerDownBitmap, centerShadowBitmap;
	private String[][] buttonLabels;
	private UserRecord stateSource;
	private CommandListener listener;
	
	private int textSpacing;
	private Paint textPaint;
	/**
	 * Static, so every instance shares the value last read in onSizeChanged.
	 */
	private static int textOffsetTop;
	public String selectedText;
	// Идентификатор нажатой кнопки (когда мы нажали на нее), после того передвинули/вернули обратно курсор
	private int downIndex = -1;
	private float density;
	
	/**
	 * Sweep of the visible ring wedge in degrees. This field and the three animation fields below
	 * are package-visible, so the RotationTask started with this view can reach them.
	 */
	int sweepAngle;
	long animDuration;
	long animStartTime;
	
	/**
	 * Splits each label on newlines into its display lines, keeping their order. buttonLabels is
	 * built this way so multi-line names are drawn line by line.
	 */
	private static String[][] splitLines(String[] arr) { 
		String[][] ret = new String[ arr.length ][];
		
		for(int i = 0; i < arr.length; i++) {
			ret[i] = arr[i].split("\n");
		}

		return ret;
	}

	/**
	 * Rebuilds one-line text from split lines, joining them with single spaces and dropping
	 * leftover newlines: {"Start", "engine"} gives "Start engine".
	 */
	private static String joinLines(String[] ar) {
		
		StringBuilder sb = new StringBuilder();
		
		for(int i = 0; i < ar.length; i++) {
			String s = ar[i];
			s = s.replace("\n", "");
			sb.append(s);
			
			if(i < ar.length - 1) {
				sb.append(" ");
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Returns the first quadrant whose open rectangle holds the point, or -1. In the overlap strip
	 * the lower index wins: with width 400 and padding 8, x = 195 lies in button 0 (0..200) and in
	 * button 1 (192..392), so 0 is returned. Points exactly on an edge count as outside.
	 */
	private int buttonAt(int x, int y) {
		
		for(int i = 0; i < 4; i++) {
			
			// расчет происходит для каждой кнопки
			int left = 0, top = 0;
			
			switch(i) {
				case 0:
					left = 0; top = 0;
					break;
				// правая верхняя
				case 1:
					left = buttonWidth - padding; top = 0;
					break;
				case 2:
					left = 0; top = buttonHeight - padding;
					break;
				// правая нижняя
				case 3:
					left = buttonWidth - padding; top = buttonHeight - padding;
					break;
			}
			
			if(x > left && x < left + buttonWidth) {
				if(y > top && y < top + buttonHeight) {
					return i;
				}
			}
		}
		
		return -1;
	}

	/**
	 * With shadowClick true the radius is half the centre button's height; otherwise it is half
	 * the start background's height. Example: r = 50 and a touch 30 right and 40 below the centre
	 * give 900 + 1600 = 2500, which is not above 2500, so the touch counts as inside.
	 */
	private boolean isInCircle(int x, int y, boolean shadowClick) {
		
		int cx = (width / 2);
		int cy = (height / 2);
		
		int r = (shadowClick ? centerUpBitmap : startButtonBg).getHeight() / 2;
		
		int dx = x - cx;
		int dy = y - cy;
		
		return dx * dx + dy * dy <= r * r;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {

		if (ready) {

			// фон
			canvas.drawBitmap(backgroundBitmap, 0, 0, null);

			// рисуем четыре кнопки
			for (int i = 0; i < 4; i++) {
				
				boolean pressed = pressedIndex == i;
				Bitmap currentButton = btnUpBitmap;
				Bitmap currentBitmap = buttonPictures[i];
				String[] currentLabel = buttonLabels[i];
				boolean flipHorizontal = false;
				boolean flipVertical = false;

				
				// координаты рисования кнопки
				int baseX = 0, baseY = 0;
				
				// The shared matrix is reset for each button because the translation and flips
				// below are composed onto it.
				matrix.reset();

				if (pressed) {
					currentButton = btnDownBitmap;
				}
				
				// координаты рисования картинки на кнопке
				int x, y;

				// The picture is first centred in a button at the origin. The switch then moves it
				// into its quadrant and shifts it by padding away from the screen centre.
				x = baseX + (buttonWidth - currentBitmap.getWidth()) / 2;
				y = baseY + (buttonHeight - currentBitmap.getHeight()) / 2;
				
				switch( i ) {
					case 0: {
						
						CarRecord car = stateSource.getCurrentCar();

						if (car != null) {
							// When value 5 of the current car is neither "2" nor "6", button 0
							// switches to the alternate picture and label at index 4. onTouchEvent
							// applies the same test to choose the command, so the two must match.
							if (car.getValue(5).compareTo("2") != 0 && car.getValue(5).compareTo("6") != 0) {
								// альтернативная картинка и подпись для первой кнопки
								currentBitmap = buttonPictures[4];
								currentLabel = buttonLabels[4];
								
								x = baseX + (buttonWidth - currentBitmap.getWidth()) / 2;
								y = baseY + (buttonHeight - currentBitmap.getHeight()) / 2;
							}
						}
					
						x -= padding;
						y -= padding;
						
						break;
					}
					
					case 1:
						baseX = buttonWidth;
						x += buttonWidth + padding;
						flipHorizontal = true;
						
						y -= padding;
						break;
						
					case 2:
						baseY = buttonHeight;
						y += buttonHeight + padding;
						flipVertical = true;
						flipHorizontal = true;
						
						x -= padding;
						break;
						
					case 3:
						baseX = buttonWidth;
						baseY = buttonHeight;
						x += buttonWidth + padding;
						y += buttonHeight + padding;
						
						flipVertical = true;
						flipHorizontal = false;
						break;
				}

				
				// смещение с учетом отражения кнопки
				if (flipHorizontal && flipVertical) {
					matrix.setTranslate(baseX, baseY + buttonHeight);
				}
				else if (flipHorizontal) {
					matrix.setTranslate(baseX + buttonWidth, baseY);
				}
				else if (flipVertical) {
					matrix.setTranslate(baseX + buttonWidth, baseY + buttonHeight);
				}
				else {
					matrix.setTranslate(baseX, baseY);
				}
				
				// переворачиваем по горизонтали
				if (flipHorizontal) {
					
					// Scale and rotation are pre-applied before the translation. With both flags
					// set, a 180-degree turn plus a left-right mirror nets an upside-down flip. So
					// button 1 is mirrored sideways, button 2 flipped vertically and button 3
					// rotated 180 degrees, and the translation above puts each back into its
					// quadrant.
					matrix.preScale(-1, 1);
					
				}
				
				// поворачиваем на 180 градусов
				if (flipVertical) {
					
					matrix.preRotate(180);
					
				}

				canvas.drawBitmap(currentButton, matrix, null);
				canvas.drawBitmap(currentBitmap, x, y, null);

				// Extra gap between label lines; at density 2 this is 4 px.
				int modDensity = (int) (2 * density + 0.5f);

				if (i == 0 || i == 1) {
					// Top buttons draw the label above the picture, starting one textSpacing
					// higher per extra line so longer labels grow upward. Bottom buttons start
					// below the picture.
					y = y - textOffsetTop - (currentLabel.length - 1) * textSpacing + (currentLabel.length - 2) * modDensity;
				} else {
					y = y + textOffsetTop + currentBitmap.getHeight() + textSpacing;
				}
				
				
				for(String text : currentLabel) {
					// Each line is centred in its own button using its measured width.
					canvas.drawText(text, (buttonWidth - DebugUtils.measureText(text, textPaint)) / 2 + baseX, y, textPaint);

					// дополнительный отступ с учетом дополнительной строки в наименовании кнопки
					y = y + textSpacing + modDensity;
				}
			}
			
			
			// Рисуем саму кнопку старта
			
			boolean centerBtnDown = pressedIndex == 11;
			
			int cx = (width / 2);
			int cy = (height / 2);
			
			int x = cx - startButtonBg.getWidth() / 2;
			int y = cy - startButtonBg.getWidth() / 2;
			
			// The shadow is drawn first, with its top edge on the vertical centre, so everything
			// drawn after it lies on top.
			canvas.drawBitmap(centerShadowBitmap, x, cy, null); 
       		canvas.drawBitmap(startButtonBg, x, y, null);

			int r = loadingRing.getWidth() / 2;
			
			// кольцо загрузки рисуется только во время анимации
			if (animStartTime > 0) {
				/* Задаем точку с которой начнется отрисовка */
				Path mPath = new Path();
				// The clip is a wedge: from the centre out along 273 degrees, along the arc for
				// sweepAngle degrees, then back to the centre. Android measures arc angles
				// clockwise from 3 o'clock, so 273 is just past 12 o'clock, and a sweep of 90
				// reveals the ring up to about 3 o'clock.
				mPath.setLastPoint(cx, cy);
				// линия к началу дуги
				mPath.lineTo(
					cx + (float) Math.cos(Math.toRadians(273)) * cx,
					cy + (float) Math.sin(Math.toRadians(273)) * cy);
						
				mPath.addArc(new RectF(cx - r, cy - r, cx + r, cy + r), 273, sweepAngle);
				/* рисуем линию в центр */
				mPath.lineTo(cx, cy);


				// save and restore keep the clip from cutting the centre button drawn afterwards.
				canvas.save();
				canvas.clipPath(mPath);
					
				x = cx -  r;
				y = cy - r;

				// рисуем кольцо загрузки в пределах вырезанной области
				canvas.drawBitmap(loadingRing, x, y, null);
				canvas.restore();
			}
				
			// Поверх рисуем центральную кнопку
			Bitmap centerCurrentBitmap = centerUpBitmap;
			if(centerBtnDown ) {
				centerCurrentBitmap = centerDownBitmap;
			}
			
			x = cx - centerCurrentBitmap.getWidth() / 2;
			y = cy - centerCurrentBitmap.getWidth() / 2;

			canvas.drawBitmap(centerCurrentBitmap, x, y, null);
		}
	}
	
	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {

        // Runs only for the first size, so the bitmaps are decoded and scaled once.
        if (ready == false) {

    		width = xNew;
    		height = yNew;
    		
    		Resources rsc = getResources();

    		sweepAngle = 273; // начальное смещение градусов
    		animStartTime = 0;
    		
    		density = rsc.getDisplayMetrics().density;
    		padding = (int) ( (padding * density) + 0.5f);
    		textSpacing = (int)(14 * density + 0.5f );
    		
    		textPaint = new Paint();
    		textPaint.setTextSize(textSpacing);
    		textPaint.setAntiAlias(true);
    		textPaint.setColor(Color.BLACK);
    		textOffsetTop = rsc.getDimensionPixelSize(R.dimen.ms_text_offset_top_img);

    		DebugUtils.log("TEXT_OFFSET_TOP_IMG " + textOffsetTop);
    		
    		buttonWidth = (width / 2);
    		buttonHeight = (height / 2);
    		
    		matrix = new Matrix();
    		
    		btnUpBitmap = BitmapFactory.decodeResource(rsc, R.drawable.main_screen_btn_up);
    		
    		// Масштабируем кнопку
    		matrix.preScale(buttonWidth / (float)btnUpBitmap.getWidth(), buttonHeight / (float)btnUpBitmap.getHeight());
    		btnUpBitmap = Bitmap.createBitmap(btnUpBitmap, 0, 0, btnUpBitmap.getWidth(), btnUpBitmap.getHeight(), matrix, false);
    		
    		btnDownBitmap = BitmapFactory.decodeResource(rsc, R.drawable.main_screen_btn_down);
    		btnDownBitmap = Bitmap.createBitmap(btnDownBitmap, 0, 0, btnDownBitmap.getWidth(), btnDownBitmap.getHeight(), matrix, false);
    		matrix.reset();
    		
    		backgroundBitmap = BitmapFactory.decodeResource(rsc, R.drawable.main_page_bg);
    		
    		matrix.preScale(width / (float)backgroundBitmap.getWidth(), height / (float)backgroundBitmap.getHeight());
    		backgroundBitmap = Bitmap.createBitmap(backgroundBitmap, 0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), matrix, false);
    		matrix.reset();
    		
    		buttonPictures = new Bitmap[5];
    		buttonPictures[0] = BitmapFactory.decodeResource(rsc, R.drawable.main_page_first_btn_pucture);
    		buttonPictures[1] = BitmapFactory.decodeResource(rsc, R.drawable.main_page_second_btn_pucture);
    		buttonPictures[2] = BitmapFactory.decodeResource(rsc, R.drawable.main_page_third_btn_pucture);
    		buttonPictures[3] = BitmapFactory.decodeResource(rsc, R.drawable.main_page_fourth_btn_pucture);
    		
    		// Дублирующий экземпляр для отображения другой картинки
    		buttonPictures[4] = BitmapFactory.decodeResource(rsc, R.drawable.main_page_first_btn_pucture_2);
    		
    		startButtonBg = BitmapFactory.decodeResource(rsc, R.drawable.main_start_btn_bg);
    		loadingRing = BitmapFactory.decodeResource(rsc, R.drawable.main_start_btn_loading);
    		
    		centerUpBitmap = BitmapFactory.decodeResource(rsc, R.drawable.main_start_btn_center_up);
    		centerDownBitmap = BitmapFactory.decodeResource(rsc, R.drawable.main_start_btn_center_down);
    		
    		// split all buttons
    		buttonLabels = splitLines( rsc.getStringArray(R.array.main_page_btn_name) );
    		
    		centerShadowBitmap = BitmapFactory.decodeResource(rsc, R.drawable.main_start_btn_center_bg_shadow);
    		
    		// Setting ready lets onDraw start drawing, and invalidate requests the first frame
    		// with the loaded bitmaps.
    		ready = true;
    		invalidate();
        }
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Получаем координаты касания
		int x = (int) event.getX();
		int y = (int) event.getY();

		int oldPressedIndex = pressedIndex;
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			
			// The small centre circle is tested first. A touch on the start background outside it
			// is consumed without changing the pressed state, so it never produces a command.
			if (isInCircle(x, y, true)) {
				pressedIndex = 11;
			}
			else if (isInCircle(x, y, false)) {
				return true;
			}
			else {
				pressedIndex = buttonAt(x, y);
			}
			
			// запомним что мы нажали на кнопку
			downIndex = pressedIndex;
			
		} else if (event.getAction() == MotionEvent.ACTION_UP) {

			// если не сбросили нажатие пальцем то сообщим что было нажатие
			if (pressedIndex != -1) {
				// Сообщаем слушателю, какая кнопка нажата
				int command = 5;
				
				// Mapping: button 0 gives command 0, or 1 in its alternate state; buttons 1..3 give
				// 2..4. The centre gives 3 while the ring animates and 5 otherwise.
				switch ( pressedIndex ) {
					case 0: {
						// stateSource must already be set, through setListeners or the UserRecord
						// constructor, before any tap is released.
						CarRecord car = stateSource.getCurrentCar();

						if (car != null && car.getValue(5).compareTo("2") != 0 && car.getValue(5).compareTo("6") != 0) {
							// selectedText is filled before the listener call, so the public field
							// already holds the chosen command's name when onCommandSelected runs.
							selectedText = joinLines(buttonLabels[4]);
							command = 1;
							break;
						}
						selectedText = joinLines(buttonLabels[pressedIndex]);
						command = 0;
						break;
					}
					
					// в случае круговой кнопки - старт
					case 11:
						selectedText = getResources().getString(R.string.cmd_start_name);
						if (animStartTime > 0) {
							command = 3;
						}
						break;
						
					case 1:
						command = 2;
						selectedText = joinLines(buttonLabels[pressedIndex]);
						break;
						
					case 2:
						command = 3;
						selectedText = joinLines(buttonLabels[pressedIndex]);
						break;
						
					case 3:
						command = 4;
						selectedText = joinLines(buttonLabels[pressedIndex]);
						break;

					default:
						command = -1;
						break;
				}
				
				if (command >= 0) {
					listener.onCommandSelected(command);
				}
			}

			// расчистим указатель нажатия
			downIndex = -1;
			// сбросили текущее нажатие
			pressedIndex = -1;
			
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			
			// Если нажали на центральную кнопку, то следим только за ней
			if(downIndex == 11) {
				// если оставили курсор в круге - то не сбрасываем его
				if(isInCircle(x, y, true)) {
					// это событие принадлежит нам
					pressedIndex = downIndex;
				}
				else {
					// Sliding off a target clears pressedIndex but keeps downIndex, so sliding
					// back re-highlights it. ACTION_UP only sends a command if the finger is still
					// over the original target.
					pressedIndex = -1;
				}
			}
			else {
				// Если не ушли в круг, остаемся в обычной кнопке
				if(isInCircle(x, y, false) == false && downIndex == buttonAt(x, y)) {
					// это событие принадлежит нам
					pressedIndex = downIndex;
				} else {
					pressedIndex = -1; 
				}
			}

		}
		
		// Перерисовываем, если изменилась нажатая кнопка
		if (oldPressedIndex != pressedIndex) {
			invalidate();
		}
		
		// Always consuming the event keeps the move and up events of the gesture coming to this
		// view.
		return true;
	}
    
    /**
     * Запускает анимацию загрузки на центральной кнопке
     */
    public void startLoadingAnimation(long showCount) {

    	// A positive count starts the ring: it records the start time and launches a RotationTask.
    	// Zero or less clears the start time, which hides the ring and makes a centre tap send
    	// command 5 instead of 3. In both cases the sweep restarts at 6 degrees.
    	if (showCount > 0L) {

    		animStartTime = System.currentTimeMillis();
    		animDuration = 508;
    		animating = true;
    		
    		new RotationTask(this).execute(1, 1, 1);
    		
    	}
    	else {
    		animating = false;
    		animStartTime = 0;
    	}

    	sweepAngle = 6;
    }

    public MainSurfaceView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public MainSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
    
    public MainSurfaceView(Context context, UserRecord currentState) {
        super(context);
        stateSource = currentState;
	}
    
    /**
     * The constructors used from layout XML leave stateSource and listener null, so this must run
     * before the first draw or tap.
     */
    public void setListeners(CommandListener listener, UserRecord currentState) {
    	stateSource = currentState;
    	this.listener = listener;
    }
    
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// видимость может меняться несколько раз, поэтому отсеиваем повторные случаи
		if(visibility == View.VISIBLE) {
			// The animating check stops a second RotationTask from being launched while one is
			// marked running. Hiding the window clears the flag, so the next show starts a new
			// task.
			if(animStartTime > 0 && animating == false) {
				animating = true;
				new RotationTask(this).execute(1, 1, 1);
			}
		}
		else {
			animating = false;
		}
	}
	
}
