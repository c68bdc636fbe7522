/*
 * Runs a free-form calculator sheet on a MIDP canvas. Text lines sit anywhere on a grid and are
 * evaluated one by one through a shared Evaluator, and each line shows its result or error beside
 * it. Key and pointer events go through selectAt to pick or create a line, then edit the text,
 * cursor or position of the last selected line. Most sheet state lives in static fields. Commands
 * save to and restore from a record store, load a bundled demo, or toggle help.
 */
package lannoto.trustmath;

import app.events.IntPair;
import app.events.ObjectList;

import app.io.LineReader;

import grammar.lexer.eval.Evaluator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class CalcCanvas extends Canvas implements CommandListener {
    static Font smallFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
    static Font bigFont=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
    /**
     * Lines picked by the last selectAt; keys edit the last one and the view follows it.
     */
    static ObjectList selection = new ObjectList();
    /**
     * Last pointer position in canvas coordinates; dragTo moves lines by the distance from it,
     * then updates it.
     */
    static int anchorY, anchorX;
    /**
     * All lines on the sheet, in insertion order until rebuildLines sorts them.
     */
    static ObjectList lines = new ObjectList();
    static String EQUALS_SIGN="=";
    static String quoteChar="\"";
    static int pendingRepeat=0;
    /**
     * View offset added when drawing and subtracted from pointer positions, so lines keep canvas
     * coordinates while the view scrolls.
     */
    static int viewX=0,viewY=0;

    /**
     * Multi-tap rows: key n cycles through row n, which starts with the digit itself; row 10
     * serves star and row 11 serves pound.
     */
    static char[][] keyChars = new char[][] {{'0','+','-','*','/','%','^','&','|','!','<','>'},{'1','(',')','"','[',']',':',';','_','{','}','$','\u20ac','\u00a3','#','@'},{'2','a','b','c'},{'3','d','e','f'},
            {'4','g','h','i'},{'5','j','k','l'},{'6','m','n','o'},{'7','p','q','r','s'},
            {'8','t','u','v'},{'9','w','x','y','z'},{'.',','},{'=',' '}};
    protected static int keySelect;
    protected static int keyLeft;
    protected static int keyRight;
    protected static int keyUp;
    protected static int keyDown;
    /**
     * Free cursor in canvas coordinates, moved in GRID_SIZE steps; a new line is created here when
     * nothing is selected.
     */
    static int cursorX=0,cursorY=0;
    static final int GRID_SIZE=10;
    /**
     * When the same key is pressed again within this many milliseconds, the last character is
     * replaced with the next one in its row. lastKeyTime, lastKey and tapIndex track this, and
     * tapIndex returns to 0 on another key or after the timeout.
     */
    static int multiTapTimeout=1000;
    static long lastKeyTime=0L;
    static int lastKey=0;
    static int tapIndex=0;
    Evaluator evaluator;
    static String[] helpLines=
             {"TrustMath Light","Made by Example Dev","Full version at","mathapp.example","","Press select to continue",""};
    static String[] referenceLines=
     {
          "General:","Press select to edit eq.","Assign:        x=2","Evaluate:      x=","Calculate:     2*3=","",
          "Operators:","Addition       +","Subtraction    -","Multiplication *","Division       /","Power          ^","Modulus        %","Boolean Not    !","Less or Equal  <=","More or Equal  >=","Less Than      <","Greater Than   >","Not Equal      !=","Equal          ==","Boolean And    &&","Boolean Or     ||","",
          "Functions:","Sine           sin(x)","Cosine         cos(x)","Tangent        tan(x)","Arc Sine       asin(x)","Arc Cosine     acos(x)","Arc Tangent    atan(x)","Arc Tangent2   atan2(y,x)",
          "Hyperb.Sine    sinh(x)","Hyperb.Cosine  cosh(x)","Hyperb.Tangent tanh(x)","Inv.Hyperb.Sin asinh(x)","Inv.Hyperb.Cos acosh(x)","Inv.Hyperb.Tan atanh(x)",
          "Natural Log.   ln(x)","Log. base 10   log(x)","Exponential    exp(x)","Absolute Value abs(x)","Random number  rand()","Modulus        mod()","Square Root    sqrt()","Sum            sum()",
          "If             if()","Str            str()","", "Complex:","Real Component re()","Im. Component  im()","Complex Mod.   cmod()",
          "Complex        complex()"
     };
     /**
      * Starts true, so help shows first; select leaves it and the Help command toggles it.
      */
     static boolean showHelp=true;
     static int scrollX=0,scrollY=0;
     /**
      * While true, arrows move the selected line by GRID_SIZE instead of its text cursor; select
      * clears it.
      */
     static boolean moving=false;
     /**
      * Row where the next drawLines call starts.
      */
     static int lineCounter=0;

    
    public CalcCanvas() {
        
       // Setup failures are only printed, so the evaluator is still created.
       try {
          initKeys();
       }
       catch (Exception ex) {
          ex.printStackTrace();
       }
       evaluator=new Evaluator();
       evaluator.reset();
       evaluator.init();
       evaluator.setDefaults();
       evaluator.setAllowImplicit(true);
       evaluator.setVerbose(true);
    }

    /**
     * commandAction tells commands apart only by type, so each label needs its own type.
     * Game-action key codes are cached because keyPressed compares raw codes.
     */
    private void initKeys() throws Exception {
      setCommandListener(this);
      addCommand(new Command("Help",Command.HELP,1));
      addCommand(new Command("Exit",Command.EXIT,1));
      addCommand(new Command("Save",Command.ITEM,1));
      addCommand(new Command("Restore",Command.SCREEN,1));
      addCommand(new Command("New",Command.CANCEL,1));
      addCommand(new Command("Move",Command.OK,1));
      addCommand(new Command("Demo",Command.STOP,1));
      
       keySelect=getKeyCode(Canvas.FIRE);
       keyLeft=getKeyCode(Canvas.LEFT);
       keyRight=getKeyCode(Canvas.RIGHT);
       keyUp=getKeyCode(Canvas.UP);
       keyDown=getKeyCode(Canvas.DOWN);
       
       setFullScreenMode(true);
    }

    /**
     * ITEM saves, SCREEN restores, CANCEL clears, STOP loads the demo, HELP toggles help and OK
     * turns on moving. Save and Move change nothing on screen, so they don't repaint.
     */
    public void commandAction(Command c, Displayable d) {
      if (c.getCommandType()==Command.EXIT) {
         TrustMath.exitApp();
      }
      if (c.getCommandType()==Command.ITEM) {
          saveLines();
      }
      if (c.getCommandType()==Command.SCREEN) {
          loadLines();
          repaint();
      }
      if (c.getCommandType()==Command.CANCEL) {
          clearAll();
          repaint();
      }
      if (c.getCommandType()==Command.STOP) {
          loadDemo();
          repaint();
      }
      if (c.getCommandType()==Command.HELP) {
         showHelp=!showHelp;
         repaint();
      }
      if (c.getCommandType()==Command.OK) {
         moving=true;
      }
    }
    /**
     * Draws one string per row starting at row lineCounter, shifted by the help scroll. It then
     * sets lineCounter to this array's length, which places a second call under a first call that
     * began at row 0.
     */
    void drawLines(Graphics g,String[] lines) {
        int lineHeight=smallFont.getHeight()+1;
        int f;
        for (f=0;f<lines.length;f++) {
            g.drawString(lines[f],1-scrollX,(f+lineCounter)*lineHeight+1-scrollY,Graphics.TOP | Graphics.LEFT);
        }
        lineCounter=f;
    }

    /**
     * Help mode paints the help text in green with the reference text under it in navy. Otherwise
     * each line draws itself at the view offset, and with nothing selected the free cursor is
     * drawn as an L made of a bar and an underline.
     */
    protected void paint(Graphics g) {
      if (showHelp) {
         g.setFont(bigFont);
         g.setColor(0xffffff);
         g.fillRect(0,0,getWidth(),getHeight());
         g.setColor(0x008000);
         lineCounter=0;
         drawLines(g,helpLines);
         g.setColor(0x000080);
         drawLines(g,referenceLines);
      }
      else {
          g.setFont(smallFont);
        g.setColor(0xffffff);
         g.fillRect(0,0,getWidth(),getHeight());
        g.setColor(0x000080);
        for (ObjectList.Cursor i=lines.iterator();i.hasNext();) {
            ((EquationLine) i.next()).draw(g,viewX,viewY);
        }
          if (selection.size()==0) {
              g.setColor(0x000080);
              g.drawLine(cursorX+viewX,cursorY+viewY,cursorX+viewX,cursorY+viewY+smallFont.getHeight()+2);
              g.drawLine(cursorX+viewX,cursorY+viewY+smallFont.getHeight()+2,cursorX+viewX+smallFont.charWidth('x')+2,cursorY+viewY+smallFont.getHeight()+2);
          }
      }
    }

    int lastKeyCode=0;
    
    /**
     * Held keys act as fresh presses, so a held digit also cycles multi-tap characters within the
     * timeout.
     */
    protected void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }
    /**
     * On the sheet with nothing selected, arrows move the free cursor and other keys call selectAt
     * there, picking or creating a line. Select stops at that point, but other keys fall through,
     * so a digit typed in empty space creates a line and inserts itself. The view then scrolls to
     * the edit cursor or the free cursor.
     */
    protected void keyPressed(int keyCode) {
        lastKeyCode=keyCode;
        if (showHelp) {
           if (keyCode==keySelect) {
              showHelp=false;
           }
           else {
              if (keyCode==keyLeft) {
                 scrollX-=GRID_SIZE;
                 if (scrollX<0) {
                    scrollX=0;
                 }
              }
              else {
                 if (keyCode==keyRight) {
                    scrollX+=GRID_SIZE;
                 }
                 else {
                    if (keyCode==keyUp) {
                       scrollY-=GRID_SIZE;
                       if (scrollY<0) {
                          scrollY=0;
                       }
                    }
                    else {
                       if (keyCode==keyDown) {
                          scrollY+=GRID_SIZE;
                       }
                    }
                 }
              }
           }
        }
        else {
          EquationLine line=null;
          // Set when select only picked a line, so the same press isn't also handled as select on
          // that line.
          boolean doSelect=false;
          if (selection.size()==0) {
              if (keyCode==keyLeft) {
                 cursorX-=GRID_SIZE;
                 if (cursorX<0) {
                    cursorX=0;
                 }
              }
              else {
                 if (keyCode==keyRight) {
                    cursorX+=GRID_SIZE;
                 }
                 else {
                    if (keyCode==keyUp) {
                       cursorY-=GRID_SIZE;
                       if (cursorY<0) {
                          cursorY=0;
                       }
                    }
                    else {
                       if (keyCode==keyDown) {
                          cursorY+=GRID_SIZE;
                       }
                       else {
                          selectAt(new IntPair(cursorX,cursorY));
                          if (keyCode==keySelect) {
                              doSelect=true;
                          }
                       }
                    }
                 }
              }
          }
          if (selection.size()>0 && !doSelect) {
              line=(EquationLine)selection.getLast();
              if (keyCode==keyRight) {
                  if (moving) {
                      line.setPosition(line.getRawX()+GRID_SIZE,line.getRawY());
                  }
                  else {
                      line.setCursor(line.getCursor()+1);
                  }
              }
              else {
                  if (keyCode==keyLeft) {
                      if (moving) {
                          line.setPosition(line.getRawX()-GRID_SIZE,line.getRawY());
                      }
                      else {
                          line.setCursor(line.getCursor()-1);
                      }
                  }
                  else {
                      if (keyCode==-8) {
                          line.deleteChar(-1);
                      }
                      else {
                          if (keyCode==keyUp) {
                              if (moving) {
                                  line.setPosition(line.getRawX(),line.getRawY()-GRID_SIZE);
                              }
                          }
                          else {
                              if (keyCode==keyDown) {
                                  if (moving) {
                                      line.setPosition(line.getRawX(),line.getRawY()+GRID_SIZE);
                                  }
                              }
                              else {
                                  if (keyCode==-11 || keyCode==-10) {
                                      // these key codes are ignored
                                  }
                                  else if (keyCode==keySelect) {
                                      // Select ends move mode. Otherwise it finishes editing: the
                                      // free cursor goes two grid rows below the line, the
                                      // selection is dropped and all lines are re-evaluated.
                                      if (moving) {
                                        moving=false;
                                      }
                                      else {
                                        cursorX=line.getGridX();
                                        cursorY=line.getGridY()+GRID_SIZE*2;
                                        line.setBoxed(false);
                                        selection.clear();
                                        rebuildLines();
                                      }
                                  }
                                  else if (keyCode>='0' && keyCode<='9' || keyCode==KEY_STAR || keyCode==KEY_POUND) {
                                     // Row is keyCode + keyOffset - '0'. Digits give their own
                                     // row, KEY_STAR 42 + 16 - 48 gives row 10 and KEY_POUND 35 +
                                     // 24 - 48 gives row 11.
                                     int keyOffset=0;
                                     if (keyCode==KEY_POUND) {
                                        keyOffset=24;
                                     }
                                     else if (keyCode==KEY_STAR) {
                                        keyOffset=16;
                                     }
                                     // A quick repeat advances tapIndex, wrapping past the end of
                                     // the row, and deletes the character from the previous tap.
                                     // Example: pressing '2' three times quickly inserts '2', then
                                     // replaces it with 'a', then with 'b'.
                                     if (keyCode==lastKey) {
                                        if (System.currentTimeMillis()-lastKeyTime<multiTapTimeout) {
                                           tapIndex++;
                                           if (tapIndex>=keyChars[keyCode+keyOffset-'0'].length) {
                                              tapIndex=0;
                                           }
                                           line.deleteChar(-1);
                                        }
                                        else {
                                           tapIndex=0;
                                        }
                                     }
                                     else {
                                        tapIndex=0;
                                     }
                                     line.insertChar(keyChars[keyCode+keyOffset-'0'][tapIndex]);
                                     lastKeyTime=System.currentTimeMillis();
                                     lastKey=keyCode;
                                  }
                              }
                          }
                      }
                  }
              }
          }
          // Follows the edit cursor of the last selected line, or the free cursor once the
          // selection is cleared.
          if (selection.size()>0) {
              if (line==null) {
                  line=(EquationLine)selection.getLast();
              }
              ensureVisible(line.getCursorScreenX(),line.getGridY());
          }
          else {
              ensureVisible(cursorX,cursorY);
          }
        }
        repaint();
    }

    /**
     * Removes the view offset so selection works in canvas coordinates.
     */
    protected void pointerPressed(int x,int y) {
        selectAt(new IntPair(x-viewX,y-viewY));
    }

    protected void pointerDragged(int x,int y) {
        dragTo(new IntPair(x-viewX,y-viewY));
    }

    /**
     * Recentres an axis when the point is within GRID_SIZE of an edge or off screen; coordinates
     * up to GRID_SIZE are ignored. Example: width 240, lineX 300, viewX 0: 300 > 230, so viewX
     * becomes -180 and the point shows at 120.
     */
    void ensureVisible(int lineX,int lineY) {
        if (lineX>GRID_SIZE) {
            if (lineX+viewX>getWidth()-GRID_SIZE) {
                viewX=-lineX+getWidth()/2;
            }
            else {
                if (lineX+viewX<GRID_SIZE) {
                    viewX=-lineX+getWidth()/2;
                }
            }
        }
        if (lineY>GRID_SIZE) {
            if (lineY+viewY>getHeight()-GRID_SIZE) {
                viewY=-lineY+getHeight()/2;
            }
            else {
               if (lineY+viewY<GRID_SIZE) {
                   viewY=-lineY+getHeight()/2;
               }  
            }
        }
    }
    
    /**
     * An empty line that was previously selected is removed first, so clicking away leaves no
     * blank lines. If no line is hit, a new boxed line is made at the point, so the selection
     * always ends non-empty.
     */
    public void selectAt(IntPair p) {
        int x=p.getFirst();
        int y=p.getSecond();
        anchorX=x;
        anchorY=y;
        if (selection.size()>0){
            EquationLine l=(EquationLine)selection.getLast();
            if (l.getText().length()<1) {
                lines.remove(l);
            }
        }
        selection.clear();

        for (ObjectList.Cursor i=lines.iterator();i.hasNext();) {
            updateSelection(p,(EquationLine) i.next());
        }
        if (selection.size()<1) {
            selection.add(addLine(x, y));
        }
        repaint();
        
    }

    /**
     * Uses raw positions so small steps add up instead of each being lost to grid snapping; the
     * anchor updates even with nothing selected.
     */
    public void dragTo(IntPair p) {
        int x=p.getFirst();
        int y=p.getSecond();
        if (selection.size()>0) {
            int dx=x-anchorX;
            int dy=y-anchorY;
            for (ObjectList.Cursor i=selection.iterator();i.hasNext();) {
                EquationLine e=(EquationLine)i.next();
                e.setPosition(e.getRawX()+dx,e.getRawY()+dy);
            }
            repaint();
        }
        anchorX=x;
        anchorY=y;
    }
    
    /**
     * Removal happens after the loop, so the list isn't changed during iteration.
     */
    void pruneEmpty(ObjectList list) {
        ObjectList toDelete=new ObjectList();
        for (ObjectList.Cursor i=list.iterator();i.hasNext();) {
            EquationLine l=(EquationLine)i.next();
            if (l.getText().length()<1) {
                toDelete.add(l);
            }
        }
        list.removeAll(toDelete);   
    }
    
    /**
     * Record layout: the line count, then for each line its grid x, grid y and text via writeUTF.
     * The record is added when the store is empty and overwritten as record 1 otherwise; errors
     * are only printed.
     */
    void saveLines() {
        try {
           RecordStore r=RecordStore.openRecordStore("TrustMath",true);
           ByteArrayOutputStream bos=new ByteArrayOutputStream();
           DataOutputStream out=new DataOutputStream(bos);
           out.writeInt(lines.size());
           for (ObjectList.Cursor i=lines.iterator();i.hasNext();) {
              EquationLine l=(EquationLine)i.next();
              out.writeInt(l.getGridX());
              out.writeInt(l.getGridY());
              out.writeUTF(l.getText());
           }
           out.flush();
           byte[] contents=bos.toByteArray();
           if (r.getNumRecords()<1) {
              r.addRecord(contents,0,contents.length);
           }
           else {
              r.setRecord(1,contents,0,contents.length);
           }
           out.close();
        }
        catch (Exception ex) {
           System.out.println("Error: "+ex);
        }
     }
    
    /**
     * clearAll runs only after record 1 is read, so if nothing was saved the read fails, the error
     * is printed and the current lines stay. Restored lines come back unboxed at their snapped
     * positions and are re-evaluated.
     */
    void loadLines() {
        try {
             RecordStore r=RecordStore.openRecordStore("TrustMath",true);
             byte[] contents=r.getRecord(1);
             ByteArrayInputStream bis=new ByteArrayInputStream(contents);
             DataInputStream in=new DataInputStream(bis);
             clearAll();
             for (int count=in.readInt();count>0;count--) {
                 int x=in.readInt();
                 int y=in.readInt();
                 String text=in.readUTF();
                 EquationLine line=addLine(x,y);
                 line.setText(text);
                 line.setBoxed(false);
             }
             in.close();
             rebuildLines();
        }
        catch (Exception ex) {
             System.out.println("Error: "+ex);
        }
    }
    
    /**
     * Each non-empty line of /demo.txt holds x in characters 0-3, y in 5-8 and text from 10 on; '
     * 10   20 x=2=' gives the text 'x=2=' at (10, 20).
     */
    void loadDemo() {
        clearAll();
        InputStream in=getClass().getResourceAsStream("/demo.txt");
        InputStreamReader reader=new InputStreamReader(in);
        LineReader lineReader=new LineReader(reader);
        try {
            String line;
            while ((line=lineReader.readLine())!=null) {
                if (line.length()>0) {
                    int x=Integer.parseInt(line.substring(0,4).trim());
                    int y=Integer.parseInt(line.substring(5,9).trim());
                    String text=line.substring(10).trim();
                    EquationLine l=addLine(x,y);
                    l.setText(text);
                    l.setBoxed(false);
                }
            }
            in.close();
            rebuildLines();
        }
        catch (IOException ex) {
            System.out.println("Error: "+ex);
        }
        
    }
    
    /**
     * Help scroll and move mode are left as they are.
     */
    void clearAll() {
        lines.clear();
        selection.clear();
        cursorX=0;
        cursorY=0;
        viewX=0;
        viewY=0;
    }
    
    /*
     * Re-evaluates every line and updates its result items
     */
    void rebuildLines() {
        // compareWith sorts by row, then column, so lines are evaluated in reading order, each
        // after every line above it.
        pruneEmpty(lines);
        lines.sort();
        for (ObjectList.Cursor i=lines.iterator();i.hasNext();) {
            EquationLine line=(EquationLine)i.next();
            String equation=line.getText().trim();
            boolean showResult;
            // Quoted lines become mode 2 text and are not evaluated.
            if (equation.startsWith(quoteChar)) {
               line.setMode(2);
            }
            else {
               // A trailing '=' is stripped and asks for the result: '2*3=' is parsed as '2*3' and
               // its result is shown. Without it the line still runs, with an empty result item.
               if (equation.endsWith(EQUALS_SIGN)) {
                  showResult=true;
                  equation=equation.substring(0,equation.length()-1);
               }
               else {
                  showResult=false;
               }
               evaluator.parse(equation);
               Object result=evaluator.evaluate();
               if (evaluator.hasError()) {
                  ObjectList subItems=new ObjectList();
                  subItems.add(evaluator.getError());
                  line.setSubItems(subItems);
                  // setSubItems clears invalid, so this call must come after it.
                  line.setInvalid(true);
               }
               else {
                  if (showResult) {
                     ObjectList subItems=new ObjectList();
                     subItems.add(result.toString());
                     line.setSubItems(subItems);
                  }
                  else {
                     ObjectList subItems=new ObjectList();
                     subItems.add("");
                     line.setSubItems(subItems);
                  }
                  line.setInvalid(false);
               }
               line.setMode(1);
            }
        }
    }

    /**
     * On a hit, previously selected lines are unboxed so only the newest hit is boxed, and the
     * line is added once; the last entry is the one keys edit. A miss unboxes the line.
     */
    void updateSelection(IntPair p,EquationLine line) {
        if (line.hitTest(p.getFirst(),p.getSecond())) {
            if (selection.size()>0) {
               for (ObjectList.Cursor i=selection.iterator();i.hasNext();) {
                  EquationLine e=(EquationLine) i.next();
                  e.setBoxed(false);
               }
               
            }
            line.setBoxed(true);
            if (!selection.contains(line)) {
               selection.add(line);
            }
        }
        else {
           line.setBoxed(false);
        }
    }
    
    EquationLine addLine(int x,int y) {
        EquationLine newEquation=new EquationLine();
        newEquation.setPosition(x,y);
        newEquation.setBoxed(true);
        lines.add(newEquation);
        return newEquation;
    }
}
